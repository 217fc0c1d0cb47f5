package org.galvalor.stark.openapi;

import android.content.Context;

import app.ads.wrapper.NativeWrapperLoader;

/**
 * Native ads of one unit and placement: a(listener), then a() loads one; b() tells whether a load
 * is running.
 */
public class g {
    private final NativeWrapperLoader loader;

    private g(a_2 builder) {
        loader = new NativeWrapperLoader(builder.context, builder.unitId, builder.placementId, builder.request);
    }

    public void a(f listener) {
        loader.setListener(listener);
    }

    public void a() {
        loader.load();
    }

    public boolean b() {
        return loader.isBusy();
    }

    public static class a_2 {
        private final Context context;
        private final String unitId;
        private final String placementId;
        private h request = new h.a_2().a();

        public a_2(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
        }

        public a_2 a(h request) {
            this.request = request;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
