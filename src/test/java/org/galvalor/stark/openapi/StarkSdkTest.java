/*
 * Checks the set-up that TestNativeNetwork.startGame gives the SDK, against a new StrategyServer
 * for each test that tearDown shuts down. One test covers which adapters the registry holds, how
 * StarkSdk's activity calls move ActivityTracker's current activity, and events reaching the
 * StarkSDK event log. The other covers the consent broadcast receiver: how it is registered and
 * how AdConsent follows the status it receives.
 */
package org.galvalor.stark.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import app.ads.wrapper.TestNativeNetwork;
import app.registry.AdapterRegistry;
import shared.log.EventLog;
import strategy.StrategyServer;

import org.alex.analytics.AnalyticsManager;
import org.galvalor.stark.athena.adapter.AthenaNative;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The SDK's set-up as the game's start (AdSdkInitializer.initSdk) makes it. */
@RunWith(RobolectricTestRunner.class)
public class StarkSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StrategyServer server;

    @Before
    public void setUp() throws Exception {
        server = new StrategyServer().start();
        TestNativeNetwork.startGame(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void the_games_set_up_creates_the_listed_adapters_skips_unknown_ones_follows_activities_and_logs_events() {
        assertTrue(StarkSdk.isInitialized());
        // Listed adapters are found by class name, while the AdMob name gets null from the
        // registry.
        assertNotNull(AdapterRegistry.getAdapter("org.galvalor.stark.facebook.adapter.FacebookInterstitial"));
        assertNotNull(AdapterRegistry.getAdapter("org.galvalor.stark.display.adapter.DisplayInterstitial"));
        assertNotNull(AdapterRegistry.getAdapter(AthenaNative.class.getName()));
        assertNull(AdapterRegistry.getAdapter("org.galvalor.stark.admob.adapter.AdmobInterstitial"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        StarkSdk.onActivityResumed(activity);
        // A resumed activity becomes the current one, and stopping it clears the current activity
        // to null.
        assertSame(activity, ActivityTracker.getInstance(app).getCurrentActivity());
        StarkSdk.onActivityStopped(activity);
        assertNull(ActivityTracker.getInstance(app).getCurrentActivity());

        EventLog log = AnalyticsManager.getLogger("StarkSDK");
        // Cleared first, so that index 0 below is the event logged in this test.
        log.clear();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        StarkEventsReporter.logEvent(app, 42, bundle);
        List<EventLog.Entry> events = log.getEvents();
        // The event id and the bundle's values reach the StarkSDK log as they were passed.
        assertEquals(42, events.get(0).event);
        assertEquals("v", events.get(0).bundle.getString("k"));
    }

    @Test
    public void consent_broadcast_after_init_sets_and_clears_the_agreement() {
        // Other apps can't send it: the receiver is not exported.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers whose filter has the consent action are checked for the flag.
            if (receiver.intentFilter.hasAction("fantasy.google.ad.agree")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags);
            }
        }
        // Status 1 sets the agreement and status 0 clears it.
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
        // Idling the main looper delivers the broadcast before the test reads AdConsent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
