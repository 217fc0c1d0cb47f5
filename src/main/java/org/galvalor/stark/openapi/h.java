package org.galvalor.stark.openapi;

/**
 * A native ad request: the caller's extra, and which images are loaded before the ad is handed
 * on.
 */
public class h {
    private final String extra;
    private final boolean prepareIcon;
    private final boolean prepareBanner;
    private final b_2 style;

    private h(a_2 builder) {
        extra = builder.extra;
        prepareIcon = builder.prepareIcon;
        prepareBanner = builder.prepareBanner;
        style = builder.style;
    }

    /** load the main image first */
    public boolean f() {
        return prepareBanner;
    }

    /** load the icon first */
    public boolean g() {
        return prepareIcon;
    }

    public b_2 h() {
        return style;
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
        private b_2 style;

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

        public a_2 d(b_2 style) {
            this.style = style;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
