package org.galvalor.stark.openapi;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;

/**
 * A loaded native ad, as the caller gets it from NativeWrapperAd: its texts and image URLs, its
 * views bound with registerViews(NativeViewBinder, clickViews), and its impressions and clicks
 * heard through setEventListener(NativeEventListener).
 */
public class NativeAd {
    private final Context context;
    private final BannerAdBase ad;

    public NativeAd(Context context, BannerAdBase ad) {
        this.context = context;
        this.ad = ad;
    }

    /** text */
    public String getText() {
        return ad.getText();
    }

    /** title */
    public String getTitle() {
        return ad.getTitle();
    }

    /** call to action */
    public String getCallToAction() {
        return ad.getCallToAction();
    }

    /** main image URL */
    public String getImageUrl() {
        return ad.getImageUrl();
    }

    /** icon URL */
    public String getIconUrl() {
        return ad.getIconUrl();
    }

    /** destroyed */
    public boolean isDestroyed() {
        return ad.isDestroyed();
    }

    /** already shown: its impression is counted */
    public boolean isImpressionRecorded() {
        return ad.isImpressionRecorded();
    }

    public boolean isExpired() {
        return ad.isExpired();
    }

    public BannerAdBase getBannerAd() {
        return ad;
    }

    /** a native ad, whose images can be loaded before it is handed on */
    public boolean isNative() {
        return ad.isNative();
    }

    /** the tag of the network it came from */
    public String getSourceId() {
        return ad.getSourceId();
    }

    /** the weight of its source */
    public int getWeight() {
        return ad.sourceRequest.priority;
    }

    public void destroy() {
        ad.destroy();
    }

    public void setEventListener(NativeEventListener listener) {
        ad.setListener(listener);
    }

    public void registerViews(NativeViewBinder binder, List<View> clickViews) {
        ad.prepare(new BannerAdHolder(binder), clickViews);
    }
}
