package app.ads.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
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
import org.galvalor.stark.game.adapter.AdSdkInitializer;
import org.galvalor.stark.game.ads.config.AdUrlProvider;
import org.galvalor.stark.game.app.AppContextHolder;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.AdLoaderFilter;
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

    /** Starts the SDK with this network, FacebookNative and the other adapters against the positions. */
    public static StrategyServer startSdk(String positionsJson, String... adapters) throws Exception {
        loads.clear();
        events.clear();
        silent = null;
        final StrategyServer server = new StrategyServer(positionsJson).start();
        imageBase = server.getUrl();
        List<String> names = new ArrayList<>(Arrays.asList(TestNativeNetwork.class.getName(),
                "org.galvalor.stark.facebook.adapter.FacebookNative"));
        names.addAll(Arrays.asList(adapters));
        initSdk(server, names.toArray(new String[0]));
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

    /** Sets a static field, such as a singleton's instance, that outlives a test. */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Drops the singletons' instances. */
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            setStatic(c, "instance", null);
        }
    }

    /**
     * Singletons outlive a test: starts from this test's settings, database and an empty memory, with
     * a longer strategy wait, since the first strategy request of a run can be slow.
     */
    public static void resetSdk() throws Exception {
        reset(GlobalConfig.class, ad.cache.StrategyStore.class, ad.cache.StrategyDbHelper.class,
                ad.cache.MemoryCache.class, app.request.AdRequestManager.class, app.report.ReportScheduler.class);
        setStatic(StarkSdk.class, "sInitialized", false);
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stark_global.prop"))) {
            writer.write("ad.s.out.ms=10000\n");
        }
    }

    /** Sets the SDK up as the game does, through AdSdkInitializer.initSdk, against the strategy stand-in. */
    public static void startGame(StrategyServer server) throws Exception {
        prepareGame(server);
        AdSdkInitializer.initSdk(RuntimeEnvironment.getApplication());
    }

    /** What the game gives before its start: its application and the strategy stand-in's URL. */
    public static void prepareGame(StrategyServer server) throws Exception {
        resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.application = app;
        AppContextHolder.context = app;
        app.getSharedPreferences(AdUrlProvider.PREFS, 0).edit().putString(AdUrlProvider.KEY_STRATEGY, server.getUrl())
                .putString(AdUrlProvider.KEY_OFFER, server.getUrl()).commit();
    }

    /** Starts the SDK with these adapters against the strategy stand-in. */
    public static void initSdk(StrategyServer server, String... adapters) throws Exception {
        initSdk(server, null, adapters);
    }

    public static void initSdk(final StrategyServer server, AdLoaderFilter filter, String... adapters) throws Exception {
        resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        StarkSdk.init(app, new AdRequestConfig.AdRequestConfigBuilder()
                .setAdapters(Arrays.asList(adapters)).setAdLoaderFilter(filter)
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

    /** Runs the main looper, its clock along with real time, until done is true; fails after fifteen seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Sets the app manifest's meta-data, where the networks' app keys are: key, value, key, value... */
    public static void putMetaData(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = data;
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
