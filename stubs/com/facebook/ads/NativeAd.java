// Stand-in for the Facebook Audience Network SDK: a native ad that loads texts made from its
// placement id (no fill for an empty one), and tells of an impression once the registered view is
// shown and of a click on each registered view.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private static final long SHOWN_CHECK_MS = 100;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * onMediaDownloaded is never called here, though Audience Network calls it once the ad's media
     * has been fetched.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || destroyed) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                loaded = true;
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdHeadline() {
        return loaded ? "Headline " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "Body " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install " + placementId : null;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        registerViewForInteraction(view, mediaView, iconView, Collections.singletonList(view));
    }

    /**
     * mediaView and iconView are ignored and stay empty, while Audience Network fills them with
     * the ad's media and icon.
     */
    public void registerViewForInteraction(final View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(onClick);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || impressionLogged) {
                    return;
                }
                if (!view.isShown()) {
                    handler.postDelayed(this, SHOWN_CHECK_MS);
                    return;
                }
                impressionLogged = true;
                if (listener != null) {
                    listener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
