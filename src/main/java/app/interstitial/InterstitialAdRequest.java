/*
 * Interstitial request type that adds nothing to BannerAdRequest.
 */
package app.interstitial;

import app.banner.BannerAdRequest;

public class InterstitialAdRequest extends BannerAdRequest {

    @Override
    public String toString() {
        return super.toString();
    }

}
