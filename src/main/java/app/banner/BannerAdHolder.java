package app.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.openapi.ImageLoader;
import org.galvalor.stark.openapi.NativeViewBinder;

/**
 * The views of one native ad layout, found by the ids of the caller's view binder.
 */
public class BannerAdHolder {
    private final View mainView;
    private final View titleView;
    private final View textView;
    private final View callToActionView;
    private final View iconView;
    private final View mediaView;
    private final View adChoiceView;
    private final View mainImageView;
    private final View bannerView;

    public BannerAdHolder(NativeViewBinder binder) {
        mainView = binder.rootView;
        titleView = find(binder.titleId);
        textView = find(binder.textId);
        callToActionView = find(binder.callToActionId);
        iconView = find(binder.iconId);
        mediaView = find(binder.mediaId);
        adChoiceView = find(binder.adChoiceId);
        mainImageView = find(binder.mainImageId);
        bannerView = find(binder.bannerId);
    }

    private View find(int id) {
        return mainView == null || id == 0 ? null : mainView.findViewById(id);
    }

    public Context getContext() {
        return mainView == null ? null : mainView.getContext();
    }

    public View getMainView() {
        return mainView;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getTextView() {
        return textView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * The view that holds the ad's texts: the title's parent, else the main view.
     */
    public View getContentView() {
        return titleView != null && titleView.getParent() instanceof View ? (View) titleView.getParent() : mainView;
    }

    public ImageView getMainImageView() {
        return mainImageView instanceof ImageView ? (ImageView) mainImageView : null;
    }

    public View getBannerView() {
        return bannerView;
    }

    public ViewContainer getMediaViewContainer() {
        return mediaView == null ? null : new ViewContainer(mediaView);
    }

    public ViewGroup getMediaContainer() {
        return mediaView instanceof ViewGroup ? (ViewGroup) mediaView : null;
    }

    public ViewContainer getIconContainer() {
        return iconView == null ? null : new ViewContainer(iconView);
    }

    public ViewGroup getAdChoiceContainer() {
        return adChoiceView instanceof ViewGroup ? (ViewGroup) adChoiceView : null;
    }

    /**
     * The title, text, icon and call-to-action views that the layout has, in a new list.
     */
    public List<View> getClickViews() {
        List<View> views = new ArrayList<>();
        for (View view : new View[]{titleView, textView, iconView, callToActionView}) {
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * One of the layout's places for the network's own views: a media or icon view.
     */
    public static class ViewContainer {
        private final View view;

        ViewContainer(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        /**
         * Puts child in place of what the container held; a container that is no ViewGroup
         * keeps its own content.
         */
        public void attachView(View child, BannerAdHolder holder, ViewGroup.LayoutParams params) {
            if (!(view instanceof ViewGroup) || child == null) {
                return;
            }
            ViewGroup group = (ViewGroup) view;
            group.removeAllViews();
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            group.addView(child, params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Shows the image at url in the container: in it when it is an ImageView, else in a new
         * ImageView put into it.
         */
        public void loadImage(BannerAdHolder holder, String url) {
            if (view instanceof ImageView) {
                ImageLoader.loadImage((ImageView) view, url);
                return;
            }
            ImageView imageView = new ImageView(view.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            attachView(imageView, holder, null);
            ImageLoader.loadImage(imageView, url);
        }
    }
}
