// Stand-in for the Facebook Audience Network SDK: hears an interstitial's load, display, click and dismiss.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
