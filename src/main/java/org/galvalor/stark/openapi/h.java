package org.galvalor.stark.openapi;

/**
 * A native ad request: the caller's extra, and which images are loaded before the ad is handed
 * on.
 */
public class h {
    private final String extra;
    private final boolean prepareIcon;
    private final boolean prepareBanner;

    private h(a_2 builder) {
        extra = builder.extra;
        prepareIcon = builder.prepareIcon;
        prepareBanner = builder.prepareBanner;
    }

    /** load the main image first */
    public boolean f() {
        return prepareBanner;
    }

    /** load the icon first */
    public boolean g() {
        return prepareIcon;
    }

    /** the style: none is chosen, so null, and the loader's requests take UN_KNOW */
    public b_2 h() {
        return null;
    }

    /** the caller's extra: the fallback strategy of the position */
    public String i() {
        return extra;
    }

    public enum b_2 {
        UN_KNOW
    }

    public static class a_2 {
        private String extra;
        private boolean prepareIcon;
        private boolean prepareBanner;

        public a_2 a(String extra) {
            this.extra = extra;
            return this;
        }

        public a_2 b(boolean prepareIcon) {
            this.prepareIcon = prepareIcon;
            return this;
        }

        public a_2 c(boolean prepareBanner) {
            this.prepareBanner = prepareBanner;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
