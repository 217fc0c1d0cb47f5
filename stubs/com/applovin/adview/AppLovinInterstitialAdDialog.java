// Stand-in for the AppLovin SDK: an interstitial dialog; showAndRender reports display, click and hide.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Unlike AppLovin, showAndRender here reports display, a click and hide at once, with no user
 * action.
 */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd showing;

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        showing = ad;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (clickListener != null) {
            clickListener.adClicked(ad);
        }
        dismiss();
    }

    public void dismiss() {
        AppLovinAd ad = showing;
        showing = null;
        if (ad != null && displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
