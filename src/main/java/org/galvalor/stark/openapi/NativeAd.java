package org.galvalor.stark.openapi;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;

/**
 * A loaded native ad, as the caller gets it from NativeWrapperAd: its texts and image URLs, its views bound
 * with a(NativeViewBinder, clickViews), and its impressions and clicks heard through a(NativeEventListener).
 */
public class NativeAd {
    private final Context context;
    private final BannerAdBase ad;

    public NativeAd(Context context, BannerAdBase ad) {
        this.context = context;
        this.ad = ad;
    }

    /** text */
    public String a() {
        return ad.getText();
    }

    /** title */
    public String b() {
        return ad.getTitle();
    }

    /** call to action */
    public String c() {
        return ad.getCallToAction();
    }

    /** main image URL */
    public String d() {
        return ad.getImageUrl();
    }

    /** icon URL */
    public String e() {
        return ad.getIconUrl();
    }

    /** destroyed */
    public boolean f() {
        return ad.isDestroyed();
    }

    /** already shown: its impression is counted */
    public boolean g() {
        return ad.isImpressionRecorded();
    }

    public boolean isExpired() {
        return ad.isExpired();
    }

    public BannerAdBase h() {
        return ad;
    }

    /** a native ad, whose images can be loaded before it is handed on */
    public boolean i() {
        return ad.isNative();
    }

    /** the tag of the network it came from */
    public String k() {
        return ad.getSourceId();
    }

    /** the weight of its source */
    public int m() {
        return ad.sourceRequest.priority;
    }

    public void n() {
        ad.destroy();
    }

    public void a(NativeEventListener listener) {
        ad.setListener(listener);
    }

    public void a(NativeViewBinder binder, List<View> clickViews) {
        ad.prepare(new BannerAdHolder(binder), clickViews);
    }
}
