/*
 * Callback for the result of an interstitial load: onAdLoaded with the ready ad, or onAdFail with
 * the error code.
 */
package app.interstitial;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceListener;

public interface InterstitialAdLoadListener extends AdSourceListener<BaseInterstitialAd> {
    void onAdLoaded(BaseInterstitialAd baseInterstitialAd);

    @Override
    void onAdFail(AdErrorCode errorCode);
}
