package org.galvalor.stark.openapi;

/**
 * A native ad request: the caller's extra, and which images are loaded before the ad is handed
 * on.
 */
public class NativeAdRequest {
    private final String extra;
    private final boolean prepareIcon;
    private final boolean prepareBanner;

    private NativeAdRequest(Builder builder) {
        extra = builder.extra;
        prepareIcon = builder.prepareIcon;
        prepareBanner = builder.prepareBanner;
    }

    /** load the main image first */
    public boolean isPrepareBanner() {
        return prepareBanner;
    }

    /** load the icon first */
    public boolean isPrepareIcon() {
        return prepareIcon;
    }

    /** the style: none is chosen, so null, and the loader's requests take UN_KNOW */
    public Style getStyle() {
        return null;
    }

    /** the caller's extra: the fallback strategy of the position */
    public String getExtra() {
        return extra;
    }

    public enum Style {
        UN_KNOW
    }

    public static class Builder {
        private String extra;
        private boolean prepareIcon;
        private boolean prepareBanner;

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setPrepareIcon(boolean prepareIcon) {
            this.prepareIcon = prepareIcon;
            return this;
        }

        public Builder setPrepareBanner(boolean prepareBanner) {
            this.prepareBanner = prepareBanner;
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
