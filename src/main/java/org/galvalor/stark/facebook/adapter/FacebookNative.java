/*
 * Loads a com.facebook.ads NativeAd and shows it through the Stark banner pipeline as a native ad.
 * init registers FacebookNativeHelper in AdapterRegistry and initialises FacebookConfigManager.
 * loadAd creates a FacebookNativeLoader, whose prepare builds the NativeAd and whose startLoading
 * attaches a listener and loads it. A loaded ad is wrapped in a FacebookNativeView, which fills
 * the holder's media, icon and ad-choice containers and registers views for interaction. The view
 * also lays a transparent overlay over the main view for a configured time. Clicks and impressions
 * go to the newest view object, and destroyAd removes the listener, destroys the ad and clears
 * queued handler work.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.banner.BaseBannerAd;
import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import app.config.FacebookConfig;
import app.config.FacebookConfigManager;
import app.facebook.FacebookNativeHelper;
import app.registry.AdapterRegistry;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkContext;

public class FacebookNative extends BaseCustomNetWork {
    /**
     * Only the latest loader is kept, so destroy reaches just that one.
     */
    private FacebookNativeLoader loader;

    @Override
    public void loadAd(Context paramContext, BaseAdRequest paramAdRequest, BaseAdListener paramAdListener) {
        startLoad(paramContext, (BannerAdRequest) paramAdRequest, (BannerAdListener) paramAdListener);
    }

    @Override
    public void init(Context paramContext) {
        super.init(paramContext);
        // Registers FacebookNativeHelper under the key "FacebookNative" and initialises
        // FacebookConfigManager with the global context.
        AdapterRegistry.adapterClasses.put("FacebookNative", FacebookNativeHelper.class);
        FacebookConfigManager.init(StarkContext.getContext());
    }

    @Override
    public void destroy() {
        if (loader != null) {
            loader.destroy();
        }

    }

    @Override
    public boolean isSupport() {

        try {
            // True only when the NativeAd class can be loaded; any Throwable gives false.
            if (Class.forName("com.facebook.ads.NativeAd") != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public void startLoad(Context paramContext, BannerAdRequest bannerAdRequest, BannerAdListener bannerAdListener) {
        loader = new FacebookNativeLoader(paramContext, bannerAdRequest, bannerAdListener);
        loader.load();
    }


    @Override
    public String getSourceParseTag() {
        // Both tags are "an", the same source tag used by the interstitial and lite banner
        // adapters.
        return "an";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    static class FacebookNativeLoader extends BaseBannerAd {
        private FacebookNativeView viewHolder;
        private Context context;

        @Override
        public BannerAdBase wrapAd(Object o) {
            return createView((NativeAd) o);
        }

        public FacebookNativeLoader(Context context, BannerAdRequest adConfig, BannerAdListener listener) {
            super(context, adConfig, listener);
            // Kept in its own field so prepare can read the placement id from it.
            this.adConfig = adConfig;
            this.context = context;
        }

        @Override
        public boolean canRetry(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void prepare() {
            super.prepare();
            // The base preparation runs first. startLoading uses nativeAd without a null check, so
            // prepare must have run before it.
            nativeAd = new NativeAd(context, adConfig.getPlacementId());
        }

        @Override
        public void startLoading() {
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdErrorCode code;
                    // Every code ends in one onError call. 2000, 2001 and unknown codes report and
                    // return, while 1000, 1001 and 1002 break to the shared call below; for
                    // example, 1001 becomes NETWORK_NO_FILL.
                    switch (adError.getErrorCode()) {
                        //Networking issues
                        case 1000:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;

                        //Server issues
                        case 2000:
                            code = AdErrorCode.SERVER_ERROR;
                            FacebookNativeLoader.this.onError(code);
                            return;

                        case 2001:
                            code = AdErrorCode.INTERNAL_ERROR;
                            FacebookNativeLoader.this.onError(code);
                            return;

                        //No fill
                        case 1001:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;

                        //Ad load overflow
                        case 1002:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;

                        //other
                        default:
                            code = AdErrorCode.UNSPECIFIED;
                            FacebookNativeLoader.this.onError(code);
                            return;
                    }
                    FacebookNativeLoader.this.onError(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A null ad is reported as UNSPECIFIED. Otherwise the nativeAd field, not the
                    // callback argument, goes to onLoaded and comes back through wrapAd.
                    if (ad == null) {
                        FacebookNativeLoader.this.onError(AdErrorCode.UNSPECIFIED);
                        return;
                    }
                    onLoaded(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (viewHolder != null) {

                        viewHolder.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (viewHolder != null) {
                        viewHolder.notifyAdImpressed();
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Media (Native image type ad only) downloaded callback
                }
            };
            // Set the listener for the Native Ad
            nativeAd.setAdListener(nativeAdListener);
            // The listener is set just before this call, so every callback of this load reaches
            // it.
            nativeAd.loadAd();

        }

        public BannerAdBase<NativeAd> createView(NativeAd footView) {
            // Each call replaces viewHolder, so clicks and impressions go to the newest view
            // object.
            viewHolder = new FacebookNativeView(context, this, footView);
            return viewHolder;
        }

        private NativeAd nativeAd;
        private BannerAdRequest adConfig;

        /**
         * Empty: the NativeAd is freed by FacebookNativeView.destroyAd instead.
         */
        @Override
        public void release() {
        }
    }

    /**
     * View side of one loaded NativeAd; render, the overlay code and destroyAd share mainHandler,
     * overlayView and overlayRunnable.
     */
    static class FacebookNativeView extends BannerAdBase<NativeAd> {
        private NativeAd nativeAd;
        private Context context;
        private MediaView mediaView;
        private AdIconView iconView;
        /**
         * Overlay time in milliseconds. The constructor replaces this default of 1000 with the
         * configured value, and zero or less turns the overlay off.
         */
        private long refreshInterval = 1000;


        private View overlayView = null;

        private long lastRefreshTime = 0;

        public FacebookNativeView(Context paramAdView, BaseBannerAd<NativeAd> paramLoader, NativeAd paramT) {
            super(paramAdView, paramLoader, paramT);

            this.nativeAd = paramT;
            this.context = paramAdView;

            // The overlay duration configured for this view's unit id replaces the default.
            refreshInterval = FacebookConfig
                    .getInstance(context)
                    .getOverlayDuration(getUnitId());
        }


        @Override
        protected void render(BannerAdHolder paramViewBinder, List<? extends View> paramList) {
            try {
                // Media and icon views are created only when the holder has a container for them;
                // otherwise null is passed to registerViewForInteraction.
                if (paramViewBinder.getMediaViewContainer() != null) {
                    mediaView = new MediaView(context);
                    paramViewBinder.getMediaViewContainer().attachView(mediaView, paramViewBinder, null);
                }

                //AdChoices
                if (paramViewBinder.getAdChoiceContainer() != null) {
                    paramViewBinder.getAdChoiceContainer().removeAllViews();
                    // A new AdChoicesView is built on every render; attachAdChoices clears the
                    // container again before adding it.
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

                    attachAdChoices(paramViewBinder, adChoicesView);
                }

                if (paramViewBinder.getIconContainer() != null) {
                    iconView = new AdIconView(context);

                    paramViewBinder.getIconContainer().attachView(iconView, paramViewBinder, null);
                }

                // A null list means the holder's click views are used, an empty list selects the
                // overload without a list, and any other list is used as given.
                if (paramList == null) {
                    List<View> clickableViews = paramViewBinder.getClickViews();
                    this.nativeAd.registerViewForInteraction(paramViewBinder.getMainView(), mediaView, iconView, clickableViews);
                } else if (paramList.isEmpty()) {
                    this.nativeAd.registerViewForInteraction(paramViewBinder.getMainView(), mediaView, iconView);
                } else {
                    this.nativeAd.registerViewForInteraction(paramViewBinder.getMainView(), mediaView, iconView, (List) paramList);
                }

                // The cast assumes the main view is a ViewGroup. A ClassCastException here ends in
                // the empty catch, as does any other failure in render.
                attachOverlay((ViewGroup) paramViewBinder.getMainView());

            } catch (Exception e) {

            }
        }

        /**
         * Queues the delayed overlay removal; attachOverlay and destroyAd clear all its pending
         * work.
         */
        private Handler mainHandler = new Handler(
                Looper.getMainLooper());

        /**
         * The queued add-overlay task is kept so a later render can cancel it before posting a new
         * one.
         */
        private Runnable overlayRunnable = null;

        /**
         * Puts the AdChoices view into the container and, when the container is a FrameLayout,
         * pins it to the end side.
         */
        private void attachAdChoices(BannerAdHolder paramViewBinder, View adChoicesView) {
            if (adChoicesView == null || paramViewBinder.getAdChoiceContainer() == null) {
                return;
            }

            ViewGroup adChoicesContainer = paramViewBinder.getAdChoiceContainer();
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);

            if (adChoicesContainer instanceof FrameLayout) {
                // FrameLayout.addView converts the child's params to FrameLayout.LayoutParams,
                // which makes this cast hold after the add above.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
                layoutParams.gravity = Gravity.END;
                paramViewBinder.getAdChoiceContainer().requestLayout();
            }
        }

        /**
         * Returns the highest elevation among direct children, or 0 below Lollipop, for no
         * children or on any exception. For example, children at 2 and 6 give 6, and an overlay at
         * 6 that is added last is drawn over them.
         */
        private float findMaxElevation(ViewGroup parentView) {
            float maxElevation = 0f;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (parentView == null || parentView.getChildCount() <= 0) {
                        return maxElevation;
                    }
                    int childCount = parentView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parentView.getChildAt(i);
                        float elevation = child.getElevation();

                        if (elevation > maxElevation) {
                            maxElevation = elevation;
                        }
                    }
                }
            } catch (Exception e) {

            }
            return maxElevation;
        }

        // Covers the ad view with a transparent, click-swallowing view for refreshInterval milliseconds.
        private void attachOverlay(final ViewGroup parentView) {
            // Nothing happens without a parent or when refreshInterval is zero or less.
            if (parentView == null) {
                return;
            }
            if (refreshInterval <= 0) {
                return;
            }

            lastRefreshTime = System.currentTimeMillis();

            try {
                float overlayElevation = 0f;

                // A previous overlay stops taking clicks, is detached from wherever it sits, and
                // passes its elevation on to the new overlay.
                if (overlayView != null) {
                    overlayView.setClickable(false);
                    parentView.removeView(overlayView);
                    if (overlayView.getParent() != null) {
                        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        overlayElevation = overlayView.getElevation();
                    }
                }
                overlayView = new View(context);
                // The children are searched only when no earlier overlay supplied a non-zero
                // elevation.
                if (overlayElevation == 0f) {
                    overlayElevation = findMaxElevation(parentView);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    overlayView.setElevation(overlayElevation);
                }
                // Setting a click listener, even an empty one, makes the overlay clickable, so
                // taps on it are consumed and never reach the ad views beneath.
                View.OnClickListener overlayOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
                overlayView.setOnClickListener(overlayOnClickListener);
                if (overlayView != null) {

                    // Any add task still queued from an earlier render is cancelled first.
                    if (overlayRunnable != null) {
                        parentView.removeCallbacks(overlayRunnable);
                    }

                    // The add is posted to the parent's queue so it runs after the current pass,
                    // when a size may be known. A zero width or height falls back to the parent's
                    // own layout params; otherwise the params match its current size.
                    overlayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (overlayView != null) {
                                parentView.removeView(overlayView);
                                // The add is skipped if the overlay still has another parent,
                                // because addView would throw.
                                if (overlayView.getParent() == null) {
                                    try {
                                        if (parentView.getWidth() == 0
                                                || parentView.getHeight() == 0) {
                                            parentView.addView(overlayView, parentView.getLayoutParams());
                                        } else {
                                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                                    parentView.getWidth(),
                                                    parentView.getHeight()
                                            );
                                            parentView.addView(overlayView, layoutParams);
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        }
                    };
                    parentView.post(overlayRunnable);
                }
                // Clearing every queued message cancels the removal timer of an earlier overlay,
                // so only the newest timer remains.
                mainHandler.removeCallbacksAndMessages(null);


                // The overlay is removed after refreshInterval milliseconds; with the default
                // 1000, taps are blocked for about one second after render. An add still queued
                // then (the main view not yet attached) is cancelled.
                mainHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (parentView != null && overlayView != null) {
                                    parentView.removeView(overlayView);
                                    parentView.removeCallbacks(overlayRunnable);
                                }
                            }
                        },
                        refreshInterval);

            } catch (Exception e) {
                // On failure both queued tasks are cancelled and any overlay is removed, so no
                // overlay is left covering the ad.
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                if (parentView != null) {
                    if (overlayView != null) {
                        parentView.removeView(overlayView);
                    }
                    if (overlayRunnable != null) {
                        parentView.removeCallbacks(overlayRunnable);
                    }
                }
            }
        }

        @Override
        protected void destroyAd() {
            if (this.nativeAd != null) {
                // The listener is cleared before destroy so no late SDK callback reaches the
                // loader.
                this.nativeAd.setAdListener(null);
                this.nativeAd.destroy();
            }

            // Cancels a queued overlay removal so it cannot run after the ad is destroyed; the
            // overlay itself is taken off the main view here instead.
            mainHandler.removeCallbacksAndMessages(null);

            if (overlayView != null) {
                if (overlayView.getParent() != null) {
                    ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                }
                overlayView = null;
            }
        }

        @Override
        public void configureView(NativeAd footView) {
            // Passes the headline, body text and call to action to the base view and marks the ad
            // as native rather than a banner.
            BannerAdBase.Builder.INSTANCE.with(this)
                    .setCallToAction(footView.getAdCallToAction())
                    .setText(footView.getAdBodyText())
                    .setTitle(footView.getAdHeadline()).setBanner(false)
                    .setNative(true)
                    .apply();

        }

        @Override
        public boolean isExpired() {
            // Once an ad exists, its invalidation flag decides expiry; otherwise the base rule
            // applies.
            if (this.nativeAd != null) {
                return this.nativeAd.isAdInvalidated();
            }

            return super.isExpired();
        }
    }
}
