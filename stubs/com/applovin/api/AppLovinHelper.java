// Stand-in for the AppLovin native helper: a load answers with a native ad made from its zone id
// (no fill, 204, for an empty one), whose icon and main image lie under the image base URL that a
// run sets (no images without one).
package com.applovin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.api.entity.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinHelper {
    private static final int NO_FILL = 204;
    private static String imageBaseUrl;

    public interface AdCallback {
        void onAdLoaded(AppLovinAd ad);

        void onAdFailed(int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String zoneId;

    /** The base URL, ending in "/", of the server that serves the ads' images. */
    public static void setImageBaseUrl(String url) {
        imageBaseUrl = url;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void loadAd(final Context context, AppLovinSdk sdk, final AdCallback callback) {
        final String zone = zoneId;
        final String base = imageBaseUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (zone == null || zone.isEmpty()) {
                    callback.onAdFailed(NO_FILL);
                    return;
                }
                callback.onAdLoaded(new AppLovinAd("Title " + zone, "Text " + zone, "Install " + zone,
                        base == null ? null : base + zone + "-icon.png", base == null ? null : base + zone + ".png",
                        "market://details?id=" + context.getPackageName()));
            }
        });
    }
}
