// Stand-in for the display.io SDK: an ad request that loads one interstitial.
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private final String placementId;
    private io.display.sdk.d.b_2 listener;
    private boolean loaded;

    a_2(String placementId) {
        this.placementId = placementId;
    }

    public void a(io.display.sdk.d.b_2 listener) {
        this.listener = listener;
    }

    public void a() throws io.display.sdk.c.b_2 {
        if (loaded) {
            throw new io.display.sdk.c.b_2("request already loaded: " + placementId);
        }
        loaded = true;
        // Posts a new interstitial with no network fetch, while the real SDK requests the ad from
        // its servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(new io.display.sdk.a.a_2());
                }
            }
        });
    }
}
