/*
 * Connects an ad SDK in the io.display.sdk package to the Stark interstitial contract.
 * initActivity reads the app key from manifest meta-data and records a consent value with a
 * timestamp. It then passes the activity and key to d_2.c().a. loadAd builds a
 * DisplayInterstitialLoader, which either requests an ad at once or first passes its own context
 * and key to d_2.c().a. A successful request stores the interstitial in sdkInterstitial and
 * reports the loader through onLoaded. showAd later attaches adListener, whose callbacks become
 * the base class's displayed, clicked and dismissed notifications.
 */
package org.galvalor.stark.display.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.interstitial.BaseInterstitialAd;
import app.interstitial.InterstitialAdLoadListener;
import app.interstitial.InterstitialAdRequest;

import io.display.sdk.b.b_2;
import io.display.sdk.d_2;
import io.display.sdk.h;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;

@SuppressLint("LongLogTag")
public class DisplayInterstitial extends BaseCustomNetWork {
    /**
     * Holds only the loader from the latest startLoad; each call replaces the reference, and
     * destroy acts on that one alone.
     */
    private DisplayInterstitialLoader loader;

    @Override
    public void loadAd(Context paramContext, BaseAdRequest paramAdRequest, BaseAdListener paramAdListener) {
        startLoad(paramContext, (InterstitialAdRequest) paramAdRequest, (InterstitialAdLoadListener) paramAdListener);
    }

    @Override
    public void init(Context paramContext) {
        super.init(paramContext);
    }

    /**
     * Static, so the key from the most recent initActivity is shared by every instance; a missing
     * key throws, so it is never null once set.
     */
    private static String appKey;

    @Override
    public void initActivity(Activity paramActivity) {
        super.initActivity(paramActivity);

        // Any exception in the steps below is swallowed, so a missing key or a failing SDK call
        // leaves the adapter silent, with no error reported.
        try {

            // The meta-data value is read as text, so appKey holds its string form rather than the
            // raw value.
            appKey = AppUtils.getMetaDataString(paramActivity, "com.display.io.appkey");
            // Both callback methods are empty, so the outcome of this registration is not passed
            // on to anyone.
            d_2.c().a(new io.display.sdk.d.d() {
                @Override
                public void a() {

                }

                @Override
                public void a(String paramString) {

                }
            });

            // AdConsent picks between the two consent values. The choice is recorded with the
            // "GDPR" label and the current time before the activity and key are handed over below.
            b_2 consent = org.galvalor.stark.openapi.AdConsent.isAgreed() ? b_2.CONSENT_PERSONALIZED_ADS : b_2.CONSENT_NON_PERSONALIZED_ADS;
            io.display.sdk.b.a_2 consentManager = new io.display.sdk.b.a_2(paramActivity.getApplicationContext());
            consentManager.a(consent, "GDPR", System.currentTimeMillis());

            d_2.c().a(paramActivity, appKey);

        } catch (Exception e) {

        }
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
            // Class.forName either returns a non-null Class or throws, so this is true exactly
            // when io.display.sdk.d_2 can be loaded; any Throwable, linkage errors included, gives
            // false.
            if (Class.forName("io.display.sdk.d_2") != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Builds a fresh loader on every call and replaces the stored reference, then starts it
     * through the base class's load().
     */
    public void startLoad(Context paramContext, InterstitialAdRequest paramAdRequest, InterstitialAdLoadListener paramAdListener) {
        loader = new DisplayInterstitialLoader(paramContext, paramAdRequest, paramAdListener);
        loader.load();
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag "dp1" differs from the plain source tag "dp" returned below.
        return "dp1";
    }

    @Override
    public String getSourceTag() {
        return "dp";
    }

    /**
     * Loader for a single interstitial: requestAd fills sdkRequest and then sdkInterstitial, which
     * isReady and showAd read afterwards.
     */
    static class DisplayInterstitialLoader extends BaseInterstitialAd {
        private Context loaderContext;

        @Override
        public void release() {
            // Delegates to d_2.c().m(); sdkInterstitial and sdkRequest are left as they are.
            d_2.c().m();
        }

        @Override
        public void releaseResources() {
        }

        private io.display.sdk.a_2 sdkRequest;

        @Override
        public BaseInterstitialAd wrapResult(Object paramObject) {
            // The argument is only cast, never used: wrap returns this loader, which is also what
            // onLoaded receives.
            return wrap((DisplayInterstitialLoader) paramObject);
        }

        public DisplayInterstitialLoader(Context paramContext, InterstitialAdRequest paramInterstitialAdRequest, InterstitialAdLoadListener paramInterstitialAdListener) {
            super(paramContext, paramInterstitialAdRequest, paramInterstitialAdListener);
            this.loaderContext = paramContext;
        }

        @Override
        public void doLoad() {
            try {
                // When d_2.c().d() is true the request goes out at once. Otherwise the key is read
                // from loaderContext's manifest and passed with the context to d_2.c().a, and the
                // request goes out once the SDK reports itself set up.
                if (d_2.c().d()) {
                    requestAd();
                    return;
                } else {
                    // A missing key throws here and ends in the catch below, which reports
                    // AD_SOURCE_NOT_INIT.
                    String key = AppUtils.getMetaDataString(loaderContext, "com.display.io.appkey");
                    if (!TextUtils.isEmpty(key)) {
                        d_2.c().a(new io.display.sdk.d.d() {
                            @Override
                            public void a(String paramString) {
                                // A failed set-up is reported as AD_SOURCE_NOT_INIT.
                                onError(AdErrorCode.AD_SOURCE_NOT_INIT);
                            }

                            @Override
                            public void a() {
                                requestAd();
                            }
                        });
                        d_2.c().a(loaderContext, key);
                        return;
                    }
                }
            } catch (Exception e) {
                onError(AdErrorCode.AD_SOURCE_NOT_INIT);
            }
        }

        @Override
        public boolean isReady() {
            // Null until a request succeeds, so isReady is false before then; afterwards w_()
            // decides.
            if (sdkInterstitial != null) {
                return sdkInterstitial.w_();
            }
            return false;
        }

        @Override
        public void show() {
            try {

                // Posted to the main looper, so the ready check and the show run later on the UI
                // thread, not inside this call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sdkInterstitial != null && sdkInterstitial.w_()) {
                            // The listener is attached before b(loaderContext) so its callbacks
                            // are in place when showing starts.
                            sdkInterstitial.a(adListener);
                            sdkInterstitial.b(loaderContext);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        private io.display.sdk.b_2 sdkAdLoader;

        /**
         * Resolves the placement to a holder and picks one of its loaders. That loader's success
         * yields a request, and the request's success yields the interstitial, which is stored and
         * reported through onLoaded.
         */
        public void requestAd() {
            h adHolder;
            try{
                // A b_2 exception here, for an unknown or inactive placement, is logged and
                // reported as NETWORK_INVALID_PARAMETER.
                adHolder = d_2.c().a(getPlacementId());
            }catch(io.display.sdk.c.b_2 e){
                android.util.Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
                onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            // When adHolder.b() is true, c() is tried first and a() is the fallback if it throws;
            // otherwise a() is used directly.
            if( adHolder.b()){
                try{
                    sdkAdLoader = adHolder.c();
                }catch(io.display.sdk.c.b_2 e){
                    sdkAdLoader = adHolder.a();
                }
            }else{
                sdkAdLoader = adHolder.a();
            }


        sdkAdLoader.a(new io.display.sdk.d.c_2() {
            @Override
            public void a() {
                // This first-level failure is reported as NETWORK_NO_FILL, the same code as a
                // failed interstitial fetch further down.
                onError(AdErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void a(io.display.sdk.a_2 request) {
                sdkRequest = request;

                //Register listener on interstitial ad request and load interstitial ad
                sdkRequest.a(new io.display.sdk.d.b_2() {
                    @Override
                    public void a() {
                        onError(AdErrorCode.NETWORK_NO_FILL);
                    }

                    @Override
                    public void a(io.display.sdk.a.a_2 interstitial) {
                        sdkInterstitial = interstitial;
                        // The loader itself, not the SDK object, goes to onLoaded, matching wrap,
                        // which returns this.
                        onLoaded(DisplayInterstitialLoader.this);
                    }
                });
                try{
                    // A load exception is logged and reported as NETWORK_INVALID_REQUEST.
                    sdkRequest.a();
                }catch (io.display.sdk.c.b_2 loadException){
                    android.util.Log.e(this.getClass().getSimpleName(), "Loading Exception: " + loadException.getLocalizedMessage());
                    onError(AdErrorCode.NETWORK_INVALID_REQUEST);
                }
            }
        });


        // Starts the chain; the callbacks registered above run when the SDK answers.
        sdkAdLoader.a();

    }


        /**
         * Main-looper handler owned by each loader and used only by showAd.
         */
        private Handler mainHandler = new Handler(
                Looper.getMainLooper());

        public BaseInterstitialAd<DisplayInterstitialLoader> wrap(DisplayInterstitialLoader paramInterstitial) {
            return this;
        }

        @Override
        public boolean isRetryable(AdErrorCode code) {
            // Always false, so failed loads from this source are never retried.
            return false;
        }

        private io.display.sdk.a.a_2 sdkInterstitial;

        /**
         * Show callbacks are mapped as follows: a becomes notifyDisplayed, c becomes notifyClicked
         * and d becomes notifyDismissed; b and e are ignored.
         */
        private io.display.sdk.d.a_2 adListener = new io.display.sdk.d.a_2() {
            @Override
            public void a(io.display.sdk.a.a_2 interstitial) {
                handleImpression();
            }

            @Override
            public void b(io.display.sdk.a.a_2 interstitial) {
            }

            @Override
            public void c(io.display.sdk.a.a_2 interstitial) {
                handleClick();
            }

            @Override
            public void d(io.display.sdk.a.a_2 interstitial) {
                handleClose();
            }

            @Override
            public void e(io.display.sdk.a.a_2 interstitial) {
            }
        };
    }

}
