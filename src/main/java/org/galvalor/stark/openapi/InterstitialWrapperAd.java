package org.galvalor.stark.openapi;

import android.content.Context;

import app.ads.wrapper.BaseAdLoader;
import app.ads.wrapper.InterstitialWrapperLoader;
import app.interstitial.BaseInterstitialAd;

import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * An interstitial of one unit and placement: load() asks InterstitialWrapperLoader for it, every
 * fill is bound to this object, and show() hands it to the adapter that loaded it.
 */
public class InterstitialWrapperAd {
    private final InterstitialWrapperLoader loader;
    private BaseStaticAdsWrapper baseStaticaAdsWrapper;
    private InterstitialEventListener eventListener;

    public InterstitialWrapperAd(Context context, String unitId, String placementId, InterstitialRequest request) {
        loader = new InterstitialWrapperLoader(context, unitId, placementId, request);
        loader.setInterstitialAd(this);
    }

    public void setAdListener(BaseAdLoader.Listener<InterstitialWrapperAd> listener) {
        loader.setListener(listener);
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        eventListener = listener;
    }

    public void load() {
        loader.load();
    }

    public void setStaticInterstitialWrapperAd(BaseStaticAdsWrapper wrapper) {
        baseStaticaAdsWrapper = wrapper;
    }

    public BaseStaticAdsWrapper getBaseStaticaAdsWrapper() {
        return baseStaticaAdsWrapper;
    }

    private BaseInterstitialAd getInterstitialAd() {
        return baseStaticaAdsWrapper != null ? (BaseInterstitialAd) baseStaticaAdsWrapper.staticAd : null;
    }

    /**
     * The tag of the network whose adapter loaded the ad, "" before a fill.
     */
    public String getSourceTag() {
        BaseInterstitialAd ad = getInterstitialAd();
        return ad != null ? ad.getSourceId() : "";
    }

    /**
     * Loaded, not cancelled and not expired.
     */
    public boolean isAdLoaded() {
        BaseInterstitialAd ad = getInterstitialAd();
        return ad != null && ad.isUsable();
    }

    public void show() {
        BaseInterstitialAd ad = getInterstitialAd();
        if (ad != null) {
            ad.setListener(eventListener);
            ad.show();
        }
    }
}
