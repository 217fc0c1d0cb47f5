/*
 * Loads native ads into the shared NativeAdCache and shows the highest-weight usable one as a
 * centred view on an activity's decor view. requestAd checks for an application context and an
 * in-flight request, then posts doLoad to the main-thread handler. doLoad skips the request when
 * the cache is non-empty and full, or when no placement is configured. Load results go to the
 * AdLoadListener and the event tracker, while impressions and clicks go to the
 * GameBannerEventAdListener that renderAd binds to each shown ad. The load callback and showAd
 * share adReady, adView and container to choose between re-showing the current view and rendering
 * a fresh ad, and destroy clears them along with pending posts.
 */
package org.galvalor.stark.game.ads.nativecache;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.config.GameAdConfig;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.app.AppContextHolder;
import org.galvalor.stark.game.stats.AdEventTracker;
import org.galvalor.stark.game.util.TimeUtil;
import org.galvalor.stark.openapi.NativeImageHelper;

/**
 * 原生广告管理器
 */
public class NativeAdManager {

    /**
     * Set by getInstance on its first call and returned on later calls.
     */
    public static NativeAdManager instance;

    /**
     * The wrapper built by the latest doLoad. isNativeLoaded reads it to hold back a second
     * request, and destroy drops the reference without destroying it.
     */
    private org.galvalor.stark.openapi.NativeWrapperAd nativeAd;

    private GameBannerEventAdListener eventListener;

    /**
     * Hears onAdFail for a missing context or an SDK failure. It hears onAdLoadSuccess after a
     * real load and also when doLoad finds the cache already full.
     */
    private AdLoadListener loadCallback;

    /**
     * Bound to the main looper, so doLoad and the show step run on the UI thread in the order they
     * were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * elapsedRealtime readings passed to TimeUtil.formatDuration. The start is taken after load()
     * and trackEvent return, so durations are measured from that point.
     */
    private long loadStartTime;

    private long loadSuccessTime;

    private long loadFailTime;

    /**
     * Set by a non-null load and cleared when showAd's posted task polls the cache. While it is
     * false, showAd re-shows the existing view in the same window.
     */
    private boolean adReady;

    /**
     * The decor view of the activity that holds adView. showAd compares it with the caller's
     * window to decide whether a re-show is possible.
     */
    private FrameLayout container;

    private View adView;

    /**
     * The object is created once, inside the class lock, and every later call returns it.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置广告事件监听器
     *
     * @param listener 监听器
     */
    public void setEventListener(GameBannerEventAdListener listener) {
        this.eventListener = listener;
    }

    /**
     * 设置广告加载监听器
     *
     * @param listener 监听器
     */
    public void setAdLoadListener(AdLoadListener listener) {
        this.loadCallback = listener;
    }

    /**
     * True only while the latest wrapper reports isLoading(). It is false before the first doLoad
     * and after destroy, because nativeAd is then null.
     */
    private boolean isNativeLoaded() {
        return nativeAd != null && nativeAd.isLoading();
    }

    /**
     * 加载Native广告
     */
    public void requestAd() {
        startLoad();
    }

    /**
     * 开始加载广告
     * step 1 Application未初始化失败回调
     * step 2 若存在加载中的原生广告，直接返回
     * step 3 开始加载
     */
    private void startLoad() {
        // No wrapper can be built without an application context, so the failure is reported at
        // once and nothing is posted.
        if (AppContextHolder.context == null) {
            if (loadCallback != null) {
                loadCallback.onAdFail("context null");
            }
            return;
        }
        // nativeAd is only assigned inside the posted doLoad. Two requests made before that runs
        // both pass this check.
        if (isNativeLoaded()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                doLoad();
            }
        });
    }

    /**
     * 执行加载广告
     * step 1 广告仓库存在广告且已满即认为不需要加载
     * step 2 读取GameAdConfig配置的原生广告PlacementId
     */
    private void doLoad() {
        // Both flags come from the cache singleton, whose maxSize comes from GameAdConfig.
        boolean hasAds = NativeAdCache.getInstance().hasAds();
        boolean isFull = NativeAdCache.getInstance().isFull();

        // The load is skipped only when both flags hold. With 2 ads cached and maxSize 2, success
        // is reported and no request goes out. With maxSize 0 and an empty cache, hasAds is false,
        // so a request is still made.
        if (hasAds && isFull) {
            if (loadCallback != null) {
                loadCallback.onAdLoadSuccess();
            }
            return;
        }
        String extra = GameAdConfig.getInstance().getNativeExtra();
        String placement = GameAdConfig.getInstance().getNativePlacement();
        // A null, empty or "0" placement ends the load silently. No listener is called and no
        // event is tracked.
        if (placement == null) {
            return;
        }
        if (TextUtils.isEmpty(placement) || placement.equals("0")) {
            return;
        }
        // Each load builds a new wrapper and overwrites nativeAd. The previous wrapper is not
        // destroyed here.
        nativeAd = new org.galvalor.stark.openapi.NativeWrapperAd.Builder(AppContextHolder.context, "M-GameV1-Common-Native-0005", placement)
                .setRequest(new org.galvalor.stark.openapi.NativeAdRequest.Builder().setExtra(extra)
                        .build())
                .build();

        // The listener is attached before nativeAd.load() starts the request.
        nativeAd.setAdListener(new org.galvalor.stark.openapi.NativeAdLoadListener() {
            @Override
            public void onAdFail(AdErrorCode code) {
                if (loadCallback != null) {
                    loadCallback.onAdFail(code.toString());
                }

                // Both failure and success reuse loadStartTime from the latest doLoad to compute
                // the tracked duration.
                loadFailTime = SystemClock.elapsedRealtime();
                AdEventTracker.trackResult("source_stark_sdk", "type_native", "ad_failed", code.toString(),
                        TimeUtil.formatDuration(loadStartTime, loadFailTime));
            }

            @Override
            public void onAdLoaded(org.galvalor.stark.openapi.NativeAd ad) {
                // Success is reported even when ad is null. Only a non-null ad is cached and sets
                // adReady, before the listener hears, so that it finds the ad ready.
                if (ad != null) {
                    adReady = true;
                    //添加到仓库
                    NativeAdCache.getInstance().addAd(ad);
                }
                if (loadCallback != null) {
                    loadCallback.onAdLoadSuccess();
                }

                loadSuccessTime = SystemClock.elapsedRealtime();
                AdEventTracker.trackResult("source_stark_sdk", "type_native", "ad_success", "200",
                        TimeUtil.formatDuration(loadStartTime, loadSuccessTime));
            }
        });
        // The load event is tracked after load() is called, and the start time is recorded last.
        nativeAd.load();
        AdEventTracker.trackEvent("source_stark_sdk", "type_native", "ad_load");

        loadStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * 是否有可用的原生广告
     *
     * @return 是否存在原生广告
     */
    public boolean hasAdAvailable() {
        // A view already created counts as available even when the cache is empty, so showAd can
        // still go on to re-show it.
        if (adView != null) {
            return true;
        }
        return NativeAdCache.getInstance().hasAds();
    }

    /**
     * 获取最好的原生广告并展示
     *
     * @param activity activity
     */
    public void showAd(final Activity activity) {
        // When a view exists in this activity's window and no new ad has loaded since the last
        // show, the current view is made visible instead of rendering a fresh ad.
        if (adView != null && !adReady && container == activity.getWindow().getDecorView()) {
            // This re-show path runs on the caller's thread and does not touch the cache.
            adView.setVisibility(View.VISIBLE);
            return;
        }

        // Returns without posting when there is no view and the cache is empty.
        if (!hasAdAvailable()) {
            return;
        }

        // Polling and rendering are posted to the main thread because they add and change views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // pollUsable destroys stale entries as it goes. A null result leaves the
                    // current view as it is.
                    org.galvalor.stark.openapi.NativeAd ad = NativeAdCache.getInstance().pollUsable();
                    // Cleared before rendering, so a later showAd in the same window re-shows this
                    // view until another load succeeds.
                    adReady = false;
                    if (ad != null) {
                        renderAd(activity, ad);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only hides the view. It stays attached to container, so showAd can make it visible again.
     */
    public void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops pending posted loads and shows, then detaches the view and clears the references. Ads
     * still in NativeAdCache and both listeners are kept.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (container != null && adView != null) {
            container.removeView(adView);
        }
        adView = null;
        container = null;
        nativeAd = null;
    }

    /**
     * eventListener is read when each event fires, so a later setEventListener also applies to an
     * ad already shown.
     */
    private void bindEventListener(org.galvalor.stark.openapi.NativeAd ad) {
        ad.setEventListener(new org.galvalor.stark.openapi.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (eventListener != null) {
                    eventListener.onAdImpressed();
                }

                AdEventTracker.trackEvent("source_stark_sdk", "type_native", "ad_show");
            }

            @Override
            public void onAdClicked() {
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
                AdEventTracker.trackEvent("source_stark_sdk", "type_native", "ad_click");
            }
        });
    }

    /**
     * The old view is removed from its container before container is reassigned, so the removal
     * targets the window the view was added to.
     */
    private void renderAd(Activity activity, org.galvalor.stark.openapi.NativeAd ad) {
        bindEventListener(ad);
        if (adView != null) {
            container.removeView(adView);
        }
        // The container is the decor view of the activity passed in, so an ad shown from a later
        // activity goes to that activity's window.
        container = (FrameLayout) activity.getWindow().getDecorView();

        // Inflated with a null parent, so the root layout params from the XML are not kept. They
        // are set explicitly further down.
        adView = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad, null);

        View resultRootView = adView.findViewById(R.id.result_root_view);

        ImageView imageViewIcon = (ImageView) adView.findViewById(R.id.imageView_icon);
        TextView textViewTitle = (TextView) adView.findViewById(R.id.textview_title);
        TextView textViewSummary = (TextView) adView.findViewById(R.id.textview_summary);
        Button buttonInstall = (Button) adView.findViewById(R.id.button_install);

        // The icon view is shown and loaded only when the URL is non-null, and hidden otherwise.
        if (ad.getIconUrl() != null) {
            imageViewIcon.setVisibility(View.VISIBLE);
            NativeImageHelper.displayImage(imageViewIcon, ad.getIconUrl());
        } else {
            imageViewIcon.setVisibility(View.GONE);
        }

        textViewTitle.setText(ad.getTitle());
        textViewSummary.setText(ad.getText());
        // An empty or null call-to-action falls back to a fixed "Check Now" label.
        if (!TextUtils.isEmpty(ad.getCallToAction())) {
            buttonInstall.setText(ad.getCallToAction());
        } else {
            buttonInstall.setText("Check Now");
        }

        // Maps the layout's view ids to the ad's fields so the SDK can fill and track them inside
        // resultRootView.
        org.galvalor.stark.openapi.NativeViewBinder nativeViewBinder = new org.galvalor.stark.openapi.NativeViewBinder.Builder(resultRootView)
                .mediaId(R.id.mediaView_native)
                .iconId(R.id.imageView_icon)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .adChoiceId(R.id.adchoice)
                .callToActionId(R.id.button_install)
                .build();

        // The list passed to ad.registerViews along with the binder holds only the install button.
        ArrayList<View> cs = new ArrayList<>();
        cs.add(buttonInstall);
        ad.registerViews(nativeViewBinder, cs);

        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // LayoutParams margins are in pixels, so these 80 px side margins shrink the dp space by
        // different amounts on different screen densities.
        lp.leftMargin = 80;
        lp.rightMargin = 80;

        // Added last, to the top of the decor view, with centre gravity, so the ad sits above the
        // activity's content.
        container.addView(adView, lp);
        adView.setVisibility(View.VISIBLE);
    }
}
