/*
 * Adapts AppLovin interstitial ads to the BaseCustomNetWork contract. loadAd casts the generic
 * request and listener to their interstitial types and passes them to loadInterstitial, which
 * replaces the held InterstitialAd and starts its load. destroy cancels whichever ad is held at
 * that moment. The InterstitialAd creates a dialog, asks the ad service for the next ad in its
 * placement zone, keeps the ad it receives and reports onLoaded or a mapped onError. show() later
 * renders that kept ad on the main thread, and the dialog's display, hide and click events become
 * impression, close and click.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.AdConsent;

public class AppLovinInterstitial extends BaseCustomNetWork {

    /**
     * Only the most recent ad is held. Each loadInterstitial overwrites it, so destroy cancels
     * just that one.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void loadAd(Context context, BaseAdRequest extrasLoader, BaseAdListener listener) {
        // The casts throw ClassCastException if the framework passes a request or listener meant
        // for another ad type.
        loadInterstitial(context, (InterstitialAdRequest) extrasLoader, (InterstitialAdLoadListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Reflection probe that returns true only when the AppLovin dialog class can be
            // loaded. Any Throwable, such as ClassNotFoundException or a linkage error, is
            // swallowed and yields false.
            if (Class.forName("com.applovin.adview.AppLovinInterstitialAdDialog") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public void loadInterstitial(
            Context ctx,
            final InterstitialAdRequest adRequest,
            final InterstitialAdLoadListener listener2) {
        interstitialAd = new InterstitialAd(ctx, adRequest, listener2);
        interstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // Plain tag strings. The parse tag differs between the AppLovin adapters here, while the
        // source tag "al" is the same in all four.
        return "al1";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    /**
     * One interstitial load-and-show cycle. The dialog and the received ad are the shared state
     * between doLoad, isReady, show and releaseResources.
     */
    static class InterstitialAd extends BaseInterstitialAd {

        /**
         * These listeners are attached in show() just before rendering. Displayed maps to an
         * impression and hidden maps to a close.
         */
        AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                handleImpression();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                handleClose();
            }
        };

        AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                handleClick();
            }
        };

        @Override
        public BaseInterstitialAd wrapResult(Object object) {
            // wrap returns this, so the argument is only cast. An object of any other type throws
            // ClassCastException.
            return wrap((InterstitialAd) object);
        }

        private Handler handler = new Handler(Looper.getMainLooper());
        private AppLovinInterstitialAdDialog dialog;
        private AppLovinAd appLovinAd;
        private Context context;

        public InterstitialAd(
                Context ctx,
                InterstitialAdRequest adRequest,
                InterstitialAdLoadListener listener2) {
            super(ctx, adRequest, listener2);
            this.context = ctx;
        }

        @Override
        public boolean isReady() {
            // Readiness needs both the dialog from doLoad and the ad from adReceived.
            // releaseResources nulls the dialog, so a released ad stays not ready until doLoad
            // runs again.
            return dialog != null && appLovinAd != null;
        }

        @Override
        public void doLoad() {
            // Consent is pushed to the SDK before each request, so a change in AdConsent takes
            // effect on the next load.
            AppLovinPrivacySettings.setHasUserConsent(AdConsent.isAgreed(), context);

            // The dialog is created before the request; show() still renders nothing until
            // appLovinAd has been received.
            dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
            // placementId is used as the zone id. The result comes back through the listener, not
            // as a return value.
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(placementId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // Kept for show(), which renders exactly this ad rather than asking the SDK
                    // for another.
                    InterstitialAd.this.appLovinAd = appLovinAd;
                    onLoaded(InterstitialAd.this);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    // Codes not listed stay UNSPECIFIED. For example, -103 becomes
                    // NETWORK_INVALID_REQUEST, while -1 falls through unchanged.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (i) {
                        case -500:
                            errorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        case -400:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case 204:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                    }
                    onError(errorCode);
                }
            });
        }

        @Override
        public void show() {
            try {
                // Rendering is posted to the main looper, so show() may be called from any
                // thread. Dialog and ad are checked again when the runnable runs, because
                // releaseResources() may have cleared the dialog by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && appLovinAd != null) {
                            dialog.setAdClickListener(clickListener);
                            dialog.setAdDisplayListener(displayListener);
                            dialog.showAndRender(appLovinAd);
                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public void releaseResources() {
            if (dialog != null) {
                // Dismissing and then nulling the dialog makes isReady false and turns any
                // still-pending show runnable into a no-op.
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        public void release() {
        }

        @Override
        public boolean isRetryable(AdErrorCode adErrorCode) {
            // No error code is retryable, so every failed load is reported as final.
            return false;
        }

        public BaseInterstitialAd<InterstitialAd> wrap(InterstitialAd object) {
            return this;
        }
    }
}
