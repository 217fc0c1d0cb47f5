package app.ads.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.banner.BannerAdBase;
import app.config.GlobalConfig;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import app.banner.BaseBannerAd;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.AdRequestConfig;
import org.galvalor.stark.openapi.SdkConfig;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSdk;
import org.robolectric.RuntimeEnvironment;

/**
 * A network for the native pipeline's tests, whose answer is its placement id: "fail..." no fill,
 * "silent" none, anything else an ad whose icon and image are that id under imageBase (not URLs for "bad..."). Also
 * starts the SDK against a strategy stand-in and keeps the events it logs.
 */
public class TestNativeNetwork extends BaseCustomNetWork {
    public static final List<String> loads = new ArrayList<>();
    public static final List<Integer> events = new ArrayList<>();
    public static String imageBase = "";
    public static Loader silent;

    public static StrategyServer startSdk(String positionsJson) throws Exception {
        loads.clear();
        events.clear();
        silent = null;
        final StrategyServer server = new StrategyServer(positionsJson).start();
        imageBase = server.getUrl();
        initSdk(server, TestNativeNetwork.class.getName(), "org.galvalor.stark.facebook.adapter.FacebookNative");
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int eventName, Bundle bundle) {
                events.add(eventName);
            }

            @Override
            public void logEventThenFlush(Context context, int eventName, Bundle bundle) {
                events.add(eventName);
            }
        });
        return server;
    }

    /**
     * Singletons outlive a test: starts from this test's settings, database and an empty memory, with
     * a longer strategy wait, since the first strategy request of a run can be slow.
     */
    public static void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{GlobalConfig.class, ad.cache.StrategyStore.class,
                ad.cache.StrategyDbHelper.class, ad.cache.MemoryCache.class, app.request.AdRequestManager.class,
                app.report.ReportScheduler.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field initialized = StarkSdk.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stark_global.prop"))) {
            writer.write("ad.s.out.ms=10000\n");
        }
    }

    /** Starts the SDK with these adapters against the strategy stand-in. */
    public static void initSdk(final StrategyServer server, String... adapters) throws Exception {
        resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        StarkSdk.init(app, new AdRequestConfig.AdRequestConfigBuilder()
                .setAdapters(Arrays.asList(adapters))
                .setSdkConfig(new SdkConfig.SdkConfigBuilder().setVersionName("1.0")
                        .setServerUrls(new SdkConfig.AdServerUrls() {
                            @Override
                            public String getAdStrategyServerUrl() {
                                return server.getUrl();
                            }

                            @Override
                            public String getAdOfferServerUrl() {
                                return server.getUrl();
                            }
                        }).build())
                .build(), app.getPackageName());
    }

    /** A source entry of a strategy position. */
    public static String source(String id, String className, String placementId) {
        return "{\"adId\":\"" + id + "\",\"stype\":\"2\",\"cName\":\"" + className
                + "\",\"cData\":{\"ad_pid\":\"" + placementId + "\",\"ad_type\":0}}";
    }

    public static String source(String placementId) {
        return source(placementId, TestNativeNetwork.class.getName(), placementId);
    }

    /** Runs the main looper until done is true, for at most fifteen seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Override
    public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        BannerAdRequest bannerRequest = (BannerAdRequest) request;
        loads.add(bannerRequest.getPlacementId());
        new Loader(context, bannerRequest, (BannerAdListener) listener).load();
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
        return "tn";
    }

    public static class Loader extends BaseBannerAd<String> {
        Loader(Context context, BannerAdRequest request, BannerAdListener listener) {
            super(context, request, listener);
        }

        @Override
        public void startLoading() {
            if (getPlacementId().startsWith("fail")) {
                onError(AdErrorCode.NETWORK_NO_FILL);
            } else if ("silent".equals(getPlacementId())) {
                silent = this;
            } else {
                onLoaded(getPlacementId());
            }
        }

        @Override
        public void release() {
        }

        @Override
        public boolean canRetry(AdErrorCode code) {
            return false;
        }

        @Override
        public BannerAdBase<String> wrapAd(String result) {
            return new Ad(context, this, result);
        }
    }

    static class Ad extends BannerAdBase<String> {
        Ad(Context context, BaseBannerAd<String> loader, String id) {
            super(context, loader, id);
        }

        @Override
        public void configureView(String id) {
            String base = id.startsWith("bad") ? "no-url/" : imageBase;
            BannerAdBase.Builder.INSTANCE.with(this).setTitle("title " + id)
                    .setIconUrl(base + id + "-icon.png").setImageUrl(base + id + ".png")
                    .setNative(true).apply();
        }

        @Override
        protected void render(BannerAdHolder holder, List<? extends View> clickViews) {
        }

        @Override
        protected void destroyAd() {
        }
    }
}
