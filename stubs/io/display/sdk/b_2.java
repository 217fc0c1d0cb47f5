// Stand-in for the display.io SDK: an ad loader; no fill for an empty placement id.
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class b_2 {
    private final String placementId;
    private io.display.sdk.d.c_2 listener;
    boolean used;

    b_2(String placementId) {
        this.placementId = placementId;
    }

    public void a(io.display.sdk.d.c_2 listener) {
        this.listener = listener;
    }

    public void a() {
        used = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Only an empty id gives no fill here, while in the real SDK fill depends on its
                // server's answer.
                if (TextUtils.isEmpty(placementId)) {
                    listener.a();
                } else {
                    listener.a(new a_2(placementId));
                }
            }
        });
    }
}
