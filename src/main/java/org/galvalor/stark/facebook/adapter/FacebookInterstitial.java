/*
 * Wraps the com.facebook.ads InterstitialAd in the Stark interstitial contract. loadAd casts the
 * generic request and listener and passes them to a new FacebookInterstitialLoader. The loader's
 * doLoad builds an InterstitialAd for the placement, attaches a listener and calls loadAd.
 * The SDK callbacks then drive the base class: load success goes to onLoaded, error codes are
 * mapped onto AdErrorCode for onError, and display, dismiss and click become the matching
 * notifications. showAd, isReady, isExpired and destroy all work on the one interstitialAd field.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;

public class FacebookInterstitial extends BaseCustomNetWork {
    /**
     * Only the latest loader is kept, so destroy reaches just that one.
     */
    private FacebookInterstitialLoader loader;

    @Override
    public void loadAd(Context paramContext, BaseAdRequest paramAdRequest, BaseAdListener paramAdListener) {
        // The casts throw ClassCastException if the core passes a request or listener of another
        // kind.
        startLoad(paramContext, (InterstitialAdRequest) paramAdRequest, (InterstitialAdLoadListener) paramAdListener);
    }

    @Override
    public void init(Context paramContext) {
        super.init(paramContext);
    }

    @Override
    public void destroy() {
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName never returns null, so this is true exactly when the class loads; any
            // Throwable, such as NoClassDefFoundError, gives false.
            if (Class.forName("com.facebook.ads.InterstitialAd") != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * A new loader is built on every call and replaces the stored reference before load() starts
     * it.
     */
    public void startLoad(Context paramContext, InterstitialAdRequest paramAdRequest, InterstitialAdLoadListener paramAdListener) {
        loader = new FacebookInterstitialLoader(paramContext, paramAdRequest, paramAdListener);
        loader.load();
    }

    @Override
    public String getSourceParseTag() {
        return "an1";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    static class FacebookInterstitialLoader extends BaseInterstitialAd {

        @Override
        public BaseInterstitialAd wrapResult(Object paramObject) {
            // The cast checks the type, but wrap ignores the argument and returns this loader.
            return wrap((InterstitialAd) paramObject);
        }

        public FacebookInterstitialLoader(Context paramContext, InterstitialAdRequest paramInterstitialAdRequest, InterstitialAdLoadListener paramInterstitialAdListener) {
            super(paramContext, paramInterstitialAdRequest, paramInterstitialAdListener);
        }

        @Override
        public boolean isReady() {
            // Null until doLoad has run; after that the SDK's isAdLoaded decides.
            if (interstitialAd != null) {
                return interstitialAd.isAdLoaded();
            }
            return false;
        }

        @Override
        public void show() {
            try {

                // Posted to the main looper, so show runs later on the UI thread, and only if the
                // ad is still loaded at that time.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        private Handler mainHandler = new Handler(
                Looper.getMainLooper());

        @Override
        public void releaseResources() {
            // This override frees the SDK ad; release below is empty, so this is the only cleanup
            // the loader does.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        }

        private InterstitialAd interstitialAd;

        @Override
        public void release() {

        }

        @Override
        public void doLoad() {
            // context and placementId come from BaseInterstitialAd; each load replaces any
            // earlier InterstitialAd in the field.
            interstitialAd = new InterstitialAd(context, placementId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    handleImpression();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    handleClose();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    AdErrorCode code;
                    // Unknown codes fall to UNSPECIFIED. For example, 1002 becomes
                    // LOAD_TOO_FREQUENTLY, while a code such as 4000 that matches no case becomes
                    // UNSPECIFIED.
                    switch (adError.getErrorCode()) {
                        //Networking issues
                        case 1000:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;

                        //Server issues
                        case 2000:
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        case 2001:
                            code = AdErrorCode.INTERNAL_ERROR;
                            break;

                        //No fill
                        case 1001:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;

                        //Mediation
                        case 3001:
                            code = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;

                        //Ad load overflow
                        case 1002:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;

                        //other
                        default:
                            code = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    // The qualified call is needed because this listener declares its own
                    // onError(Ad, AdError). An unqualified onError(code) would not resolve to the
                    // loader's method.
                    FacebookInterstitialLoader.this.onError(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The loaded InterstitialAd is passed on; wrapResult casts it back and returns
                    // this loader.
                    onLoaded(interstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    handleClick();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
            // The listener is attached before loadAd so every callback of this load reaches it.
            interstitialAd.loadAd();
        }

        @Override
        public boolean isExpired(){
            if(interstitialAd != null){
                // Once the ad exists, the SDK's invalidation flag decides expiry; before that the
                // base class rule applies.
                return interstitialAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        public BaseInterstitialAd<InterstitialAd> wrap(InterstitialAd paramInterstitial) {
            return this;
        }

        @Override
        public boolean isRetryable(AdErrorCode code) {
            // Always false, so this source is never retried after an error.
            return false;
        }
    }

}
