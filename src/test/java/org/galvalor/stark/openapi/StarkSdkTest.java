package org.galvalor.stark.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.registry.AdapterRegistry;

import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarkSdkTest {

    public static class TestNetwork extends BaseCustomNetWork {
        Context initContext;
        Activity activity;

        @Override
        public void init(Context context) {
            initContext = context;
        }

        @Override
        public void initActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public String getSourceTag() {
            return "tn";
        }

        @Override
        public String getSourceParseTag() {
            return "tn1";
        }
    }

    public static class UnsupportedNetwork extends TestNetwork {
        @Override
        public boolean isSupport() {
            return false;
        }
    }

    private static final String SUPPORTED = TestNetwork.class.getName();
    private static final String UNSUPPORTED = UnsupportedNetwork.class.getName();
    private static final String MISSING = "org.galvalor.stark.none.adapter.NoNetwork";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Static state outlives a test; init must run again for this test's application.
        Field initialized = StarkSdk.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        app = RuntimeEnvironment.getApplication();
        AdRequestConfig config = new AdRequestConfig.AdRequestConfigBuilder()
                .setAdapters(Arrays.asList(SUPPORTED, UNSUPPORTED, MISSING))
                .setSdkConfig(new SdkConfig.SdkConfigBuilder().setVersionName("1.0").build())
                .build();
        StarkSdk.init(app, config, app.getPackageName());
    }

    @Test
    public void init_creates_and_initialises_existing_adapters_and_skips_others() {
        assertTrue(StarkSdk.isInitialized());
        TestNetwork adapter = (TestNetwork) AdapterRegistry.getAdapter(SUPPORTED);
        assertSame(app, adapter.initContext);
        assertNull(AdapterRegistry.getAdapter(UNSUPPORTED));
        assertNull(AdapterRegistry.getAdapter(MISSING));

        assertEquals(SUPPORTED, p.a(app, "tn1"));
        assertNull(p.a(app, "no-such-tag"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        StarkSdk.registerAdapters(activity, UNSUPPORTED, SUPPORTED);
        assertSame(activity, adapter.activity);
        StarkSdk.onActivityResumed(activity);
        assertSame(activity, ActivityTracker.getInstance(app).getCurrentActivity());
        StarkSdk.onActivityStopped(activity);
        assertNull(ActivityTracker.getInstance(app).getCurrentActivity());
    }

    @Test
    public void consent_broadcast_after_init_sets_and_clears_the_agreement() {
        sendAgree(1);
        assertTrue(AdConsent.isAgreed());
        sendAgree(0);
        assertFalse(AdConsent.isAgreed());
    }

    private void sendAgree(int status) {
        Intent intent = new Intent("fantasy.google.ad.agree")
                .putExtra("extra_dataid", "MDS_2001")
                .putExtra("extra_status", status);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
