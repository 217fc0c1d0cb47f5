/*
 * Connects the app's banner API to the SDK's ad-view spot. init sets up the SDK the same way the
 * other adapters do. loadBanner builds a BannerAd on the app-wide context. BannerAd.startLoading
 * requests an ad only when the SDK reports it was initialized. On success it attaches a listener
 * that forwards impressions and clicks to the BannerAdView. wrapAd then creates that view around
 * the loaded controller. The view binds the controller into the holder's FrameLayout on render,
 * tracks the container with the base's impression tracker, and releases the loader's spot in
 * destroyAd.
 */
package org.galvalor.stark.inneractive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.banner.BannerAdBase;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import app.banner.BannerAdHolder;
import app.banner.BaseBannerAd;

import internal.impression.ImpressionCallback;
import internal.impression.ImpressionTracker;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.List;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkContext;
import org.galvalor.stark.openapi.AdConsent;

public class InnerActiveLiteBanner extends BaseCustomNetWork {
    /**
     * Static and overwritten by each init; it is passed to the SDK only at initialize.
     */
    private static String appKey;

    @Override
    public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        // The casts assume banner request and listener types; other types throw
        // ClassCastException.
        loadBanner(context, (BannerAdRequest) request, (BannerAdListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Exceptions here are swallowed. A failed init shows up later when startLoading reports
        // AD_SOURCE_NOT_INIT.
        try {
            // The int metadata value becomes its decimal text; for example, 678 becomes "678".
            appKey = String.valueOf(AppUtils.getMetaDataInt(context, "com.inneractive.appkey"));
            InneractiveAdManager.setGdprConsent(AdConsent.isAgreed());
            InneractiveAdManager.initialize(context, appKey);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // This only detects whether the SDK classes can be loaded. Any Throwable, including a
            // linkage error, yields false.
            if (Class.forName("com.fyber.inneractive.sdk.external.InneractiveAdManager") != null) {
                return true;
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    public void loadBanner(Context context, BannerAdRequest adRequest, BannerAdListener adListener) {
        // The ad is built with StarkContext's context. The context argument is not used.
        BannerAd bannerAd = new BannerAd(StarkContext.getContext(), adRequest, adListener);
        bannerAd.load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        return "ian";
    }

    @Override
    public String getSourceTag() {
        return "ia";
    }

    /**
     * Owns the spot and its unit controller for one banner load. bannerView is filled in by wrapAd
     * and read by the event listener.
     */
    static class BannerAd extends BaseBannerAd<InneractiveAdViewUnitController> {
        private BannerAdView bannerView;
        private InneractiveAdViewUnitController unitController;

        InneractiveAdSpot spot;
        /**
         * Created once per BannerAd and attached after each successful request. Impressions and
         * clicks reach the view only after wrapAd has set bannerView, so events before that are
         * dropped. All other events are ignored.
         */
        InneractiveAdViewEventsListener eventsListener = new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot spot) {
                if (bannerView != null) {
                    bannerView.notifyAdImpressed();
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                if (bannerView != null) {
                    bannerView.notifyAdClicked();
                }
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot,
                                              InneractiveUnitController.AdDisplayError adDisplayError) {
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
            }
        };

        public BannerAd(Context context, BannerAdRequest adRequest, BannerAdListener adListener) {
            super(context, adRequest, adListener);
        }

        @Override
        public void startLoading() {
            // If the SDK is not initialized, no request is made and AD_SOURCE_NOT_INIT is reported.
            if (InneractiveAdManager.wasInitialized()) {
                // An earlier spot is destroyed before it is replaced, so a reload does not leave
                // the old spot alive.
                if (spot != null) {
                    spot.destroy();
                }
                spot = InneractiveAdSpotManager.get().createSpot();
                // This controller is added to the spot. The success callback then overwrites the
                // field with the spot's selected controller.
                unitController = new InneractiveAdViewUnitController();
                spot.addUnitController(unitController);

                InneractiveAdRequest request = new InneractiveAdRequest(getPlacementId());

                spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                    @Override
                    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                        // The cast holds because only an InneractiveAdViewUnitController is added
                        // to this spot.
                        unitController = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();
                        unitController.setEventsListener(eventsListener);
                        // The same controller stays in the field, and wrapAd reads it from there.
                        onLoaded(unitController);
                    }

                    @Override
                    public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                        AdErrorCode errorCode;
                        // SDK errors map onto the app's codes. For example, NO_FILL becomes
                        // NETWORK_NO_FILL, and anything unlisted becomes UNSPECIFIED.
                        switch (inneractiveErrorCode) {
                            case NO_FILL:
                                errorCode = AdErrorCode.NETWORK_NO_FILL;
                                break;
                            case SERVER_INTERNAL_ERROR:
                                errorCode = AdErrorCode.SERVER_ERROR;
                                break;
                            case CONNECTION_TIMEOUT:
                                errorCode = AdErrorCode.NETWORK_TIMEOUT;
                                break;
                            case UNSPECIFIED:
                                errorCode = AdErrorCode.UNSPECIFIED;
                                break;
                            default:
                                errorCode = AdErrorCode.UNSPECIFIED;
                                break;
                        }
                        onError(errorCode);
                    }
                });
                spot.requestAd(request);
            } else {
                // Reported synchronously, and no spot is created in this case.
                onError(AdErrorCode.AD_SOURCE_NOT_INIT);
            }
        }

        @Override
        public void release() {
            // Called from BannerAdView.destroyAd. The spot field keeps its reference until the
            // next startLoading replaces it.
            if (spot != null) {
                spot.destroy();
            }
        }

        @Override
        public BannerAdBase<InneractiveAdViewUnitController> wrapAd(InneractiveAdViewUnitController unitController) {
            // The view takes the controller from the field set in the success callback, not from
            // the parameter.
            bannerView = new BannerAdView(StarkContext.getContext(), this, this.unitController);
            return bannerView;
        }

        @Override
        public boolean canRetry(AdErrorCode errorCode) {
            // No error code is retried.
            return false;
        }
    }

    /**
     * Draws a loaded banner into a holder and reports impression and click state to BannerAdBase.
     * loader points back to the BannerAd so that destroying the view releases its spot.
     */
    static class BannerAdView extends BannerAdBase<InneractiveAdViewUnitController> implements ImpressionCallback {
        private ViewGroup container;
        private ImpressionTracker impressionTracker;
        private InneractiveAdViewUnitController unitController;
        private BaseBannerAd<InneractiveAdViewUnitController> loader;

        public BannerAdView(Context context, BaseBannerAd<InneractiveAdViewUnitController> baseBannerAd,
                            InneractiveAdViewUnitController unitController) {
            super(context, baseBannerAd, unitController);
            this.unitController = unitController;
            this.loader = baseBannerAd;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            // Both impression thresholds are zero, and isImpressionRecorded is always false.
            // setImpressionRecorded and recordImpression do nothing, so this view keeps no
            // impression state of its own.
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        protected void render(BannerAdHolder holder, List<? extends View> nativeAdViews) {
            // Any exception while binding is swallowed, so render never throws to its caller.
            try {
                // Only a FrameLayout media container is accepted. A null container or any other
                // type returns without binding.
                if (holder.getMediaContainer() == null || !(holder.getMediaContainer() instanceof FrameLayout)) {
                    return;
                }
                // Kept so that clear can empty it later when it is given no ViewGroup.
                container = holder.getMediaContainer();
                // Cleared first, so the SDK view replaces whatever the container held before.
                container.removeAllViews();
                if (container.getChildCount() == 0 && unitController != null) {
                    // bindView puts the SDK's banner view into the container.
                    unitController.bindView(container);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void prepare(@NonNull BannerAdHolder holder, List<? extends View> nativeAdViews) {
            super.prepare(holder, nativeAdViews);
            // Without a context nothing is tracked. The tracker is the base's, made once per view,
            // reused by later prepare calls and stopped by destroy.
            if (holder.getContext() == null) {
                return;
            }
            // Fetched once and reused by later prepare calls.
            if (null == impressionTracker) {
                impressionTracker = getTracker();
            }
            if (holder.getMediaContainer() != null) {
                // Registers this view as the callback for the media container; no tracking happens
                // without a container.
                impressionTracker.track(holder.getMediaContainer(), this);
            }
        }

        @Override
        protected void destroyAd() {
            // Destroys this banner's spot only; the SDK stays set up for other ads and later loads.
            loader.release();
        }

        @Override
        public void configureView(InneractiveAdViewUnitController unitController) {
            // Marks the banner ready and not expired without reading the controller.
            BannerAdBase.Builder.INSTANCE.with(this).setReady(true).setExpired(false).apply();
        }

        @Override
        public void recordImpression(View view) {

        }

        @Override
        public void clear(View adView) {
            // If adView is a ViewGroup, only its children are removed and the stored container is
            // left alone. Otherwise the container from render is emptied, if there is one.
            super.clear(adView);
            if (adView != null && adView instanceof ViewGroup) {
                ((ViewGroup) adView).removeAllViews();
                return;
            }
            if (container != null) {
                container.removeAllViews();
            }
        }
    }
}
