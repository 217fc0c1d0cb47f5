/*
 * Connects the app's rewarded-video API to the SDK's fullscreen ad spot. Setup, loading, error
 * mapping and main-thread showing follow the same path as the interstitial adapter. RewardAd adds
 * a video content listener whose completion event grants the reward. A rewardGiven flag is cleared
 * on each load, so each load pays out at most once. The adapter keeps only the latest RewardAd,
 * which destroy cancels.
 */
package org.galvalor.stark.inneractive.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.reward.RewardAdListener;
import app.reward.RewardAdRequest;
import app.reward.BaseRewardVideoAd;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.AdConsent;
import org.galvalor.stark.openapi.RewardTerm;

public class InnerActiveReward extends BaseCustomNetWork {
    /**
     * Static, and replaced on each init call.
     */
    private static String appKey;
    /**
     * Holds only the most recent ad, because loadRewardVideo overwrites it.
     */
    private RewardAd rewardAd;

    @Override
    public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        // The casts assume rewarded request and listener types; other types throw
        // ClassCastException.
        loadRewardVideo(context, (RewardAdRequest) request, (RewardAdListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Failures are swallowed, so init never throws, and the SDK may stay uninitialized.
        try {
            // The int metadata value is turned into decimal text, so 42 becomes "42".
            appKey = String.valueOf(AppUtils.getMetaDataInt(context, "com.inneractive.appkey"));
            InneractiveAdManager.setGdprConsent(AdConsent.isAgreed());
            InneractiveAdManager.initialize(context, appKey);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            // Only the latest RewardAd is cancelled.
            rewardAd.cancel();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // This reports only whether the SDK classes load. Any Throwable, including a linkage
            // error, gives false.
            if (Class.forName("com.fyber.inneractive.sdk.external.InneractiveAdManager") != null) {
                return true;
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    public void loadRewardVideo(Context context, RewardAdRequest adRequest, RewardAdListener adListener) {
        // Replaces any earlier RewardAd without cancelling it.
        rewardAd = new RewardAd(context, adRequest, adListener);
        rewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "iar";
    }

    @Override
    public String getSourceTag() {
        return "ia";
    }

    static class RewardAd extends BaseRewardVideoAd<RewardAd> {
        /**
         * Bound to the main looper, so show can be called from any thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Cleared in doLoad and set on the first video completion. Repeated completion events then
         * cannot reward the same load twice.
         */
        private boolean rewardGiven;
        /**
         * Null before the first doLoad, and replaced on every load.
         */
        InneractiveAdSpot spot;

        public RewardAd(Context context, RewardAdRequest adRequest, RewardAdListener adListener) {
            super(context, adRequest, adListener);
        }

        @Override
        public boolean isReady() {
            return (spot != null && spot.isReady());
        }

        @Override
        public void show() {
            try {
                // show returns right away. Readiness is checked again on the main thread because
                // it may change before the runnable runs.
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
            // The spot is destroyed, but the reference stays until the next doLoad replaces it.
            if (spot != null) {
                spot.destroy();
            }
        }

        @Override
        public BaseRewardVideoAd<RewardAd> wrapResult(RewardAd builder) {
            // The builder argument is ignored, and this ad is the result.
            return this;
        }

        @Override
        public void doLoad() {
            // The previous spot is destroyed so that each load starts on a new one.
            if (spot != null) {
                spot.destroy();
                spot = null;
            }
            // Reset before the request, so a reloaded ad can grant its reward again.
            rewardGiven = false;
            spot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
            InneractiveAdRequest request = new InneractiveAdRequest(placementId);

            // The controller and listener are attached before requestAd, so the outcome is
            // delivered here.
            spot.addUnitController(controller);
            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    Log.i("Stark.InnerActiveReward", "Interstitial loaded successfully!");
                    onLoaded(RewardAd.this);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                    Log.i("Stark.InnerActiveReward", "Failed loading interstitial! with error: " + inneractiveErrorCode);
                    AdErrorCode errorCode;
                    // SDK errors map onto the app's codes. For example, SERVER_INTERNAL_ERROR
                    // becomes SERVER_ERROR, and unlisted codes become UNSPECIFIED.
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
        public boolean isRetryable(AdErrorCode errorCode) {
            // No error code is retried.
            return false;
        }

        private void showAd() {
            // The check is repeated because this runs after the posted runnable's check.
            if (spot != null && spot.isReady()) {
                // The cast holds because doLoad only adds an
                // InneractiveFullscreenUnitController.
                InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
                // Set on each show. Dismiss, impression and click go to the base handlers; the
                // other events are only logged.
                fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                    @Override
                    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveReward", "onAdDismissed");
                        handleClose();
                    }

                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveReward", "onAdWillOpenExternalApp");
                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                        Log.i("Stark.InnerActiveReward", "onAdEnteredErrorState");
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveReward", "onAdWillCloseInternalBrowser");
                    }

                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveReward", "onAdImpression");
                        handleImpression();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        Log.i("Stark.InnerActiveReward", "onAdClicked");
                        handleClick();
                    }
                });

                // Video Content Controller
                InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                // Progress and player errors are only logged. Completion is the only event that
                // grants the reward.
                videoContentController.setEventsListener(new VideoContentListener() {
                    @Override
                    public void onProgress(int totalDuration, int videoPosition) {
                        // If this event is irrelevant, this callback can be empty
                        Log.d("Stark.InnerActiveReward", "Interstitial: Got video content progress: total time = " + totalDuration + " position = " + videoPosition);
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("Stark.InnerActiveReward", "Interstitial: Got video content completed event");
                        // For example, if one load reports completion twice, the first call sets
                        // the flag and rewards, and the second skips.
                        if (!rewardGiven) {
                            rewardGiven = true;
                            // A newly constructed RewardTerm is passed; nothing from the SDK event
                            // is copied into it.
                            RewardAd.this.onRewarded(new RewardTerm());
                        }
                    }

                    @Override
                    public void onPlayerError() {
                        Log.d("Stark.InnerActiveReward", "Interstitial: Got video content player error event");
                    }
                });
                videoContentController.setOverlayOutside(false);
                fullscreenUnitController.addContentController(videoContentController);
                // Listeners and the content controller are all in place before show is called with
                // the base's context.
                fullscreenUnitController.show(context);
            } else {
                // If Interstitial is not ready to be shown yet
                Log.d("Stark.InnerActiveReward", "The Interstitial ad is not ready yet.");
            }
        }

    }
}
