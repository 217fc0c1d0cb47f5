package org.galvalor.stark.openapi;

import android.view.View;

/**
 * Where a native ad goes in the caller's layout: its root view and the ids of the views in it.
 */
public class l {
    public final View rootView;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int iconId;
    public final int adChoiceId;
    public final int mediaId;
    public final int mainImageId;
    public final int bannerId;

    private l(a_2 builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconId = builder.iconId;
        adChoiceId = builder.adChoiceId;
        mediaId = builder.mediaId;
        mainImageId = builder.mainImageId;
        bannerId = builder.bannerId;
    }

    public static class a_2 {
        private final View rootView;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconId;
        private int adChoiceId;
        private int mediaId;
        private int mainImageId;
        private int bannerId;

        public a_2(View rootView) {
            this.rootView = rootView;
        }

        public a_2 a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a_2 b(int textId) {
            this.textId = textId;
            return this;
        }

        public a_2 c(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public a_2 d(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public a_2 e(int adChoiceId) {
            this.adChoiceId = adChoiceId;
            return this;
        }

        public a_2 f(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public a_2 g(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public a_2 h(int bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
