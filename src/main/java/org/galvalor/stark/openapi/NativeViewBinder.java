/*
 * Holds the root view of a native ad layout and a resource id for each part of it. The values are
 * collected by a fluent Builder and then read through final public fields. The Builder constructor
 * takes the root view; each id setter is optional, and an id never set stays 0. A built binder
 * cannot change.
 */
package org.galvalor.stark.openapi;

import android.view.View;

/**
 * Where a native ad goes in the caller's layout: its root view and the ids of the views in it.
 */
public class NativeViewBinder {
    public final View rootView;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int iconId;
    public final int adChoiceId;
    public final int mediaId;
    public final int mainImageId;
    public final int bannerId;

    private NativeViewBinder(Builder builder) {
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

    /**
     * Each setter stores one id and returns the same builder so calls chain; calling a setter
     * twice keeps the last value.
     */
    public static class Builder {
        private final View rootView;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconId;
        private int adChoiceId;
        private int mediaId;
        private int mainImageId;
        private int bannerId;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder iconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder adChoiceId(int adChoiceId) {
            this.adChoiceId = adChoiceId;
            return this;
        }

        public Builder mediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder bannerId(int bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not affect a binder
         * already built. One builder can build several binders that share the same root view.
         */
        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
