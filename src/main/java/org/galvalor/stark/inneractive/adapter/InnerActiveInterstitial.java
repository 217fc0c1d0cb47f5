/*
 * Connects the app's interstitial API to the SDK's fullscreen ad spot. init reads the app key from
 * manifest metadata, passes the consent flag to the SDK and initializes it. loadAd builds a
 * FullscreenAd and keeps it so that destroy can cancel it. FullscreenAd's doLoad creates a new
 * spot and turns the request outcome into onLoaded or onError. show hops to the main thread, where
 * showAd attaches the event and video controllers and then displays the ad. init is expected
 * before any load, and show only takes effect once the spot reports ready.
 */
package org.galvalor.stark.inneractive.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;
import app.interstitial.BaseInterstitialAd;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.AdConsent;

public class InnerActiveInterstitial extends BaseCustomNetWork {
    /**
     * Static, so it is shared by every instance of this class, and each init call overwrites it.
     */
    private static String appKey;
    /**
     * Holds only the most recent ad, because loadInterstitial replaces it on every call.
     */
    private FullscreenAd fullscreenAd;

    @Override
    public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        // The casts assume the framework pairs this network with interstitial request and listener
        // types; any other type throws ClassCastException here.
        loadInterstitial(context, (InterstitialAdRequest) request, (InterstitialAdLoadListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Any exception, such as a missing metadata entry, is swallowed, so init never fails
        // outward, but the SDK may then stay uninitialized.
        try {
            // The metadata value is read as an int and turned into its decimal text, so 12345
            // becomes "12345".
            appKey = String.valueOf(AppUtils.getMetaDataInt(context, "com.inneractive.appkey"));
            // Consent is passed to the SDK before initialize is called.
            InneractiveAdManager.setGdprConsent(AdConsent.isAgreed());
            InneractiveAdManager.initialize(context, appKey);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        // Only the latest FullscreenAd is cancelled; an ad replaced by an earlier load is not
        // reached from here.
        if (fullscreenAd != null) {
            fullscreenAd.cancel();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName either returns a class or throws, so this only reports whether the SDK
            // is on the classpath. Catching Throwable also covers linkage errors.
            if (Class.forName("com.fyber.inneractive.sdk.external.InneractiveAdManager") != null) {
                return true;
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    public void loadInterstitial(Context context, InterstitialAdRequest adRequest, InterstitialAdLoadListener adListener) {
        // A new FullscreenAd replaces the previous one without cancelling it.
        fullscreenAd = new FullscreenAd(context, adRequest, adListener);
        fullscreenAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "ia1";
    }

    @Override
    public String getSourceTag() {
        return "ia";
    }

    static class FullscreenAd extends BaseInterstitialAd<FullscreenAd> {
        /**
         * Bound to the main looper, so show may be called from any thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Null until the first doLoad. Every readiness check guards against null before it asks
         * the spot.
         */
        InneractiveAdSpot spot;

        public FullscreenAd(Context context, InterstitialAdRequest adRequest, InterstitialAdLoadListener adListener) {
            super(context, adRequest, adListener);
            this.context = context;

        }

        @Override
        public boolean isReady() {
            // Readiness is taken entirely from the spot, so it is false before a load and until
            // the request succeeds.
            return (spot != null && spot.isReady());
        }

        @Override
        public void show() {
            try {
                // Posting makes show return before anything is displayed. Readiness is checked
                // again inside the runnable because it can change between post and run.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spot != null && spot.isReady()) {
                            showAd();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void releaseResources() {
            // The spot is destroyed but the field keeps the reference; the next doLoad destroys it
            // again before it creates a new one.
            if (spot != null) {
                spot.destroy();
            }
        }

        /**
         * loadAd
         */
        @Override
        public void doLoad() {
            // Each load works on a new spot. The previous one is destroyed rather than reused.
            if (spot != null) {
                spot.destroy();
                spot = null;
            }

            // The unit controller and request listener are attached before requestAd, so the
            // callbacks are in place when the result arrives.
            spot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();

            // placementId is the field that the base class keeps for this request.
            InneractiveAdRequest request = new InneractiveAdRequest(placementId);

            spot.addUnitController(controller);
            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    Log.i("Stark.InnerActiveInterstitial", "Interstitial loaded successfully!");
                    // The ad reports itself as the result, which matches wrapResult returning
                    // this.
                    onLoaded(FullscreenAd.this);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                    Log.i("Stark.InnerActiveInterstitial", "Failed loading interstitial! with error: " + inneractiveErrorCode);
                    AdErrorCode errorCode;
                    // Maps SDK errors onto the app's codes. For example, CONNECTION_TIMEOUT
                    // becomes NETWORK_TIMEOUT, and any code not listed falls to UNSPECIFIED.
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
        }

        @Override
        public void release() {

        }

        @Override
        public boolean isRetryable(AdErrorCode errorCode) {
            // No error code leads to a retry, so a failed load stays failed.
            return false;
        }

        @Override
        public BaseInterstitialAd<FullscreenAd> wrapResult(FullscreenAd builder) {
            // The builder argument is ignored because this ad is already the result.
            return this;
        }

        private void showAd() {
            // The check is repeated because time passes between the posted runnable's check and
            // this call.
            if (spot != null && spot.isReady()) {
                // The cast holds because doLoad only ever adds an
                // InneractiveFullscreenUnitController to the spot.
                InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                // Set at each show, and it replaces any earlier listener. Dismiss, impression and
                // click go to the base handlers; the other events are only logged.
                fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                    @Override
                    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdDismissed");
                        handleClose();
                    }

                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdWillOpenExternalApp");
                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdEnteredErrorState");
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdWillCloseInternalBrowser");
                    }

                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdImpression");
                        handleImpression();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveInterstitial", "onAdClicked");
                        handleClick();
                    }
                });

                // Video Content Controller
                InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                // The video content controller is configured and added before show, so the
                // fullscreen unit has it when it displays.
                videoContentController.setOverlayOutside(false);
                fullscreenUnitController.addContentController(videoContentController);
                // Shows with the context stored in the constructor.
                fullscreenUnitController.show(context);
            } else {
                // If Interstitial is not ready to be shown yet
                Log.d("Stark.InnerActiveInterstitial", "The Interstitial ad is not ready yet.");
            }
        }
    }
}
