/*
 * Wraps a NativeWrapperLoader for one unit and placement. The Builder collects the context, the
 * two ids and an optional request, and build creates the loader once, in the constructor.
 * setAdListener, load and isLoading pass straight through to that loader, so how and when results
 * reach the listener is decided by the loader.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import app.ads.wrapper.NativeWrapperLoader;

/**
 * Native ads of one unit and placement: setAdListener(listener), then load() loads one; isLoading()
 * tells whether a load is running.
 */
public class NativeWrapperAd {
    private final NativeWrapperLoader loader;

    private NativeWrapperAd(Builder builder) {
        loader = new NativeWrapperLoader(builder.context, builder.unitId, builder.placementId, builder.request);
    }

    public void setAdListener(NativeAdLoadListener listener) {
        loader.setListener(listener);
    }

    public void load() {
        loader.load();
    }

    public boolean isLoading() {
        return loader.isBusy();
    }

    public static class Builder {
        private final Context context;
        private final String unitId;
        private final String placementId;
        /**
         * Default used when setRequest is never called: no extra, and neither the icon nor the
         * main image is prepared.
         */
        private NativeAdRequest request = new NativeAdRequest.Builder().build();

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
        }

        public Builder setRequest(NativeAdRequest request) {
            this.request = request;
            return this;
        }

        public NativeWrapperAd build() {
            return new NativeWrapperAd(this);
        }
    }
}
