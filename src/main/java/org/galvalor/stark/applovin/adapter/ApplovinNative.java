/*
 * Adapts a native-ad API, AppLovinHelper loading AppLovinAd entities, to the framework's banner
 * contract as native content. loadNative builds a NativeLoader whose startLoading points the
 * helper at the placement zone and loads through it. A loaded ad goes to onLoaded and, through
 * wrapAd, becomes a NativeAdView. That view copies title, text, call to action, icon and image
 * URLs into the framework builder in configureView. render fills the media container with a
 * centre-cropped image, and prepare sets up impression tracking. A view click opens the ad's click
 * URL through AdEventHandler and reports a click.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.banner.BaseBannerAd;
import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import internal.impression.ImpressionCallback;
import internal.impression.ImpressionTracker;

import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;
import com.applovin.api.entity.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.ImageLoader;

public class ApplovinNative extends BaseCustomNetWork {

    @Override
    public void loadAd(Context context, BaseAdRequest extrasLoader, BaseAdListener listener) {
        // The casts throw ClassCastException if the request or listener is not of the banner type.
        loadNative(context, (BannerAdRequest) extrasLoader, (BannerAdListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true only when the native ad entity class can be loaded. Any Throwable
            // yields false.
            if (Class.forName("com.applovin.api.entity.AppLovinAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public void loadNative(
            final Context ctx,
            BannerAdRequest mBannerAdRequest,
            final BannerAdListener nativeAdListener) {
        // Each call builds an independent loader and the adapter keeps none of them, so destroy
        // has nothing to cancel.
        new NativeLoader(ctx, mBannerAdRequest, nativeAdListener).load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        // Both tags return the same string here.
        return "al";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    /**
     * Loads one native ad through a helper owned by this loader. It keeps the latest NativeAdView
     * it created.
     */
    static class NativeLoader extends BaseBannerAd {

        private Context context;
        private NativeAdView nativeAdView;
        private AppLovinHelper helper;

        @Override
        public BannerAdBase wrapAd(Object object) {
            return createNativeAd((AppLovinAd) object);
        }


        public NativeLoader(
                Context ctx,
                BannerAdRequest mBannerAdRequest,
                BannerAdListener adListener) {
            super(ctx, mBannerAdRequest, adListener);

            this.context = ctx;
            // One helper per loader, configured and used in startLoading.
            helper = new AppLovinHelper();
        }

        @Override
        public String resolveUrl(String uri) {
            // Delegates unchanged to the base class.
            return super.resolveUrl(uri);
        }

        private AppLovinSdk getSdk() {
            return AppLovinSdk.getInstance(context);
        }

        @Override
        public void startLoading() {
            AppLovinHelper.AdCallback callback = new AppLovinHelper.AdCallback() {
                @Override
                public void onAdLoaded(AppLovinAd ad) {
                    onLoaded(ad);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    // Only 204 is told apart, as NETWORK_NO_FILL. Any other code, such as -500,
                    // becomes UNSPECIFIED.
                    onError(errorCode == 204 ? AdErrorCode.NETWORK_NO_FILL : AdErrorCode.UNSPECIFIED);
                }
            };
            // The zone is set before loadAd so the request uses this loader's placement.
            helper.setZoneId(getPlacementId());
            helper.loadAd(context, getSdk(), callback);
        }

        public BannerAdBase<AppLovinAd> createNativeAd(AppLovinAd adElement) {
            // Each call builds a new view and replaces the stored one.
            this.nativeAdView = new NativeAdView(this.context, this, adElement);
            return nativeAdView;
        }

        @Override
        public boolean canRetry(AdErrorCode adErrorCode) {
            // No error code is retryable, so a failed native load is final.
            return false;
        }

        @Override
        public void release() {

        }
    }

    /**
     * Shows one native ad. It fills the framework's text and image fields, tracks impressions and
     * handles clicks through the ad's click URL.
     */
    static class NativeAdView extends BannerAdBase<AppLovinAd> implements ImpressionCallback {

        @Override
        public void prepare(BannerAdHolder bannerAdHolder, List<? extends View> extendsView) {
            // The tracker is created once from the first main view. It watches the main view when
            // a media container exists, and the content view otherwise.
            super.prepare(bannerAdHolder, extendsView);
            if (helper == null) {
                helper = new ImpressionTracker(bannerAdHolder.getMainView());
            }

            if (bannerAdHolder.getMediaContainer() != null) {
                helper.track(bannerAdHolder.getMainView(), this);
            } else {
                helper.track(bannerAdHolder.getContentView(), this);
            }
        }

        private ImpressionTracker helper;

        @Override
        protected void render(
                BannerAdHolder bannerAdHolder,
                List<? extends View> extendsView) {

            // Separately, the base class's tracker, if any, is pointed at the main view on each
            // render.
            if (getTracker() != null) {
                getTracker().track(bannerAdHolder.getMainView(), this);
            }

            if (bannerAdHolder.getMediaContainer() != null) {
                // The container is emptied first so repeated renders do not stack images. A size
                // of -1 in both directions is MATCH_PARENT, so the image fills the container.
                bannerAdHolder.getMediaContainer().removeAllViews();
                ImageView imageView = new ImageView(bannerAdHolder.getMediaContainer().getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                bannerAdHolder.getMediaContainer().addView(imageView);

                // The image loads only for a non-null URL. A null URL leaves an empty ImageView in
                // place.
                if (getImageUrl() != null) {
                    ImageLoader.loadImage(imageView, getImageUrl());
                }
            }
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public boolean hasCloseButton() {
            return false;
        }

        @Override
        public void onClose() {

        }

        @Override
        public void recordImpression(View v) {
            super.recordImpression(v);
            // Once the base class has recorded the impression, this view's tracker is cleared, so
            // it stops watching for that impression.
            if (helper != null) {
                helper.clear();
            }
        }

        @Override
        protected void destroyAd() {
            // Only the tracker is cleared. The ad entity has nothing to release here.
            if (helper != null) {
                helper.clear();
            }
        }

        private AppLovinAd nativeAd;

        public NativeAdView(
                Context context,
                BaseBannerAd<AppLovinAd> loader,
                AppLovinAd object) {
            super(context, loader, object);
            nativeAd = object;
        }

        @Override
        public void configureView(AppLovinAd adElement) {
            // Field mapping: the entity's text becomes the body, its title the headline, and its
            // banner URL the main image.
            String callToAction = adElement.getCallToAction();
            String body = adElement.getText();
            String headline = adElement.getTitle();
            String iconUrl = adElement.getIconUrl();
            String mainImageUrl = adElement.getBannerUrl();

            // The ad is flagged native and not banner, which is the opposite of the lite banner
            // adapter.
            BannerAdBase.Builder.INSTANCE.with(this)
                    .setTitle(headline)
                    .setCallToAction(callToAction)
                    .setText(body)
                    .setIconUrl(iconUrl)
                    .setImageUrl(mainImageUrl)
                    .setBanner(false).setNative(true)
                    .apply();
        }

        @Override
        public void onAdClicked(View view) {
            notifyAdClicked();
        }

        @Override
        public void onViewClicked(View view) {
            super.onViewClicked(view);

            // super.onViewClicked has already run. Without an ad or click URL there is no
            // navigation and no click.
            if (nativeAd == null || TextUtils.isEmpty(nativeAd.getClickUrl())) {
                return;
            }

            String clickDestinationUrl = nativeAd.getClickUrl();
            // Uses the view's context to open the click destination, then reports the click once.
            AdEventHandler.handleClick(getContext(), clickDestinationUrl);
            notifyAdClicked();
        }
    }

}
