package org.galvalor.stark.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.ads.wrapper.TestNativeNetwork;
import strategy.StrategyServer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.robolectric.Robolectric;

/**
 * Runs an adapter's native position through g the way the game does: the SDK against the
 * strategy stand-in with the adapter in its list, an activity showing layout_game_native_ad, and the
 * loaded ad bound to it with the install button as its click view.
 */
public class NativeAdapterRun {
    public final StrategyServer server;
    public final Activity activity;
    public final View layout;
    public NativeAd ad;
    public AdErrorCode failed;
    public int impressions;
    public int clicks;

    /** The SDK started with the adapter in its list (none: the test network and FacebookNative). */
    public NativeAdapterRun(String adapter, String positionsJson) throws Exception {
        this(TestNativeNetwork.startSdk(positionsJson, adapter == null ? new String[0] : new String[]{adapter}));
    }

    private NativeAdapterRun(StrategyServer server) {
        this.server = server;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad, null);
        activity.setContentView(layout);
    }

    /** The SDK as the game sets it up, against server. */
    public static NativeAdapterRun game(StrategyServer server) throws Exception {
        TestNativeNetwork.startGame(server);
        return new NativeAdapterRun(server);
    }

    /** A position with one source of the adapter. */
    public static String position(String position, String className, String placementId) {
        return "{\"" + position + "\":{\"interval\":600,\"adorder\":[["
                + TestNativeNetwork.source("s1", className, placementId) + "]]}}";
    }

    /** Loads the position through g, icon and main image first; true when an ad came. */
    public boolean load(String position) throws Exception {
        ad = null;
        failed = null;
        NativeWrapperAd nativeAd = new NativeWrapperAd.Builder(activity, "unit", position).setRequest(new NativeAdRequest.Builder().setPrepareIcon(true).setPrepareBanner(true).build()).build();
        nativeAd.setAdListener(new NativeAdLoadListener() {
            @Override
            public void onAdFail(AdErrorCode code) {
                failed = code;
            }

            @Override
            public void onAdLoaded(NativeAd loaded) {
                ad = loaded;
            }
        });
        nativeAd.load();
        TestNativeNetwork.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad != null || failed != null;
            }
        });
        return ad != null;
    }

    /** Binds the ad to the layout and lets two seconds pass, so that it is seen. */
    public void bind() {
        ad.setEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                impressions++;
            }

            @Override
            public void onAdClicked() {
                clicks++;
            }
        });
        ad.registerViews(new NativeViewBinder.Builder(layout.findViewById(R.id.result_root_view)).mediaId(R.id.mediaView_native)
                .iconId(R.id.imageView_icon).titleId(R.id.textview_title).textId(R.id.textview_summary).adChoiceId(R.id.adchoice)
                .callToActionId(R.id.button_install).build(), Arrays.asList(layout.findViewById(R.id.button_install)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The one view that the container with this id holds. */
    public View child(int id) {
        ViewGroup container = layout.findViewById(id);
        return container.getChildCount() == 1 ? container.getChildAt(0) : null;
    }
}
