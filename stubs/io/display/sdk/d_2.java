// Stand-in for the display.io SDK: the controller (set-up with an app key, placements, release).
package io.display.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class d_2 {
    private static d_2 instance;
    private io.display.sdk.d.d initListener;
    private boolean initialized;
    private final HashMap<String, h> placements = new HashMap<String, h>();

    public static synchronized d_2 c() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public void a(io.display.sdk.d.d listener) {
        initListener = listener;
    }

    public void a(Context context, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            if (initListener != null) {
                initListener.a("missing app key");
            }
            return;
        }
        initialized = true;
        if (initListener != null) {
            initListener.a();
        }
    }

    public boolean d() {
        return initialized;
    }

    public h a(String placementId) throws io.display.sdk.c.b_2 {
        if (!initialized) {
            throw new io.display.sdk.c.b_2("sdk not initialized");
        }
        h holder = placements.get(placementId);
        if (holder == null) {
            holder = new h(placementId);
            placements.put(placementId, holder);
        }
        return holder;
    }

    public void m() {
        placements.clear();
    }
}
