/*
 * Adapts AppLovin's banner view to the framework's banner contract. loadBanner builds a
 * BannerLoader. Its startLoading sets consent, creates a BANNER-size AppLovinAdView, attaches
 * listeners and asks that view for its next ad. On receipt the loader passes the view itself to
 * onLoaded, and wrapAd wraps it in a BannerView. The BannerView places the AppLovin view into the
 * holder's FrameLayout media container, tracks impressions on that container and reports clicks.
 * The loader keeps the latest BannerView so that SDK click callbacks can reach it. The adapter
 * keeps no loader, so destroy has nothing to cancel.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.banner.BaseBannerAd;
import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import internal.impression.ImpressionCallback;
import internal.impression.ImpressionTracker;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkContext;
import org.galvalor.stark.openapi.AdConsent;

public class AppLovinLiteBanner extends BaseCustomNetWork {

    @Override
    public void loadAd(Context context, BaseAdRequest extrasLoader, BaseAdListener listener) {
        // The casts throw ClassCastException if the request or listener is not of the banner type.
        loadBanner(context, (BannerAdRequest) extrasLoader, (BannerAdListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true only when the AppLovin banner view class can be loaded. Any Throwable
            // during the lookup yields false.
            if (Class.forName("com.applovin.adview.AppLovinAdView") != null) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public void loadBanner(
            Context ctx,
            final BannerAdRequest adRequest,
            final BannerAdListener bannerAdListener) {
        // The loader is built on the StarkContext context, and ctx is not used. Every call
        // creates an independent loader.
        new BannerLoader(StarkContext.getContext(), adRequest, bannerAdListener).load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        // Tag strings are returned unchanged. "al" is the source tag shared with the other
        // AppLovin adapters here.
        return "aln";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    /**
     * Loads one banner. The adView field is the view being loaded and shown, and bannerView is the
     * wrapper that receives clicks.
     */
    static class BannerLoader extends BaseBannerAd {

        @Override
        public BannerAdBase wrapAd(Object object) {
            // The object is the AppLovinAdView that adReceived passed to onLoaded. Each call
            // builds a new BannerView and replaces the one that click callbacks reach.
            return createBannerView((AppLovinAdView) object);
        }

        private BannerView bannerView;
        private AppLovinAdView adView;

        private Context context;

        public BannerLoader(Context context, BannerAdRequest request, BannerAdListener adListener) {
            super(context, request, adListener);
            this.context = context;
        }

        @Override
        public void startLoading() {
            AppLovinPrivacySettings.setHasUserConsent(AdConsent.isAgreed(), context);
            // A fresh view is created for each load. Listeners are attached before loadNextAd so
            // they are in place before the request starts.
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, getSdk(), context);
            setListeners(adView);
            adView.loadNextAd();
        }

        public BannerAdBase<AppLovinAdView> createBannerView(AppLovinAdView adView) {
            // The wrapper is built on the StarkContext context, not on the loader's own context
            // field.
            this.bannerView = new BannerView(StarkContext.getContext(), this, adView);
            return this.bannerView;
        }

        @Override
        public void release() {

        }

        private AppLovinSdk getSdk() {
            // The SDK instance is looked up from the loader's context on every call.
            return AppLovinSdk.getInstance(context);
        }

        @Override
        public boolean canRetry(AdErrorCode adErrorCode) {
            // No error code is retryable, so a failed banner load is final.
            return false;
        }

        void setListeners(AppLovinAdView adView) {
            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // The loader passes its own adView field, not the received AppLovinAd, so
                    // wrapAd gets the view that will be placed on screen.
                    onLoaded(BannerLoader.this.adView);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    // Codes not listed stay UNSPECIFIED. For example, 204 becomes NETWORK_NO_FILL
                    // and -400 becomes CONNECTION_ERROR.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (i) {
                        case -500:
                            errorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        case -400:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case 204:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                    }
                    onError(errorCode);
                }
            });
            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {

                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {

                }
            });
            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    // A click that arrives before wrapAd has created a BannerView is dropped.
                    if (bannerView != null) {
                        bannerView.notifyAdClicked();
                    }
                }
            });
        }
    }

    /**
     * Wraps the AppLovin view for display. It places the view, tracks impressions through
     * ImpressionTracker and forwards clicks.
     */
    static class BannerView extends BannerAdBase<AppLovinAdView> implements ImpressionCallback {

        private ViewGroup containerView;
        private AppLovinAdView adView;
        private ImpressionTracker helper;


        @Override
        protected void render(BannerAdHolder holder, List<? extends View> clickableViews) {
            try {
                // Only a FrameLayout media container is used, so any other container leaves the ad
                // unrendered. Exceptions are swallowed, so a render failure does not reach the
                // caller.
                if (holder.getMediaContainer() != null && holder.getMediaContainer() instanceof FrameLayout) {
                    this.containerView = holder.getMediaContainer();
                    containerView.removeAllViews();

                    if (containerView.getChildCount() == 0 && this.adView != null) {
                        // An Android view may have only one parent, and addView throws
                        // IllegalStateException otherwise. Note that this empties the whole
                        // previous parent, not just the ad view.
                        ViewGroup group = (ViewGroup) adView.getParent();
                        if (group != null) {
                            group.removeAllViews();
                        }
                        containerView.addView(adView);
                    }
                }
            } catch (Exception e) {

            }
        }

        public BannerView(Context context, BaseBannerAd<AppLovinAdView> loader, AppLovinAdView object) {
            super(context, loader, object);
            this.adView = object;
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
        public void prepare(@NonNull BannerAdHolder remoteView, List<? extends View> clickableViews) {
            super.prepare(remoteView, clickableViews);
            // Without a main view, no tracker is created and impressions are not tracked for this
            // prepare.
            if (remoteView.getMainView() == null) {
                return;
            }

            // The tracker is bound to the first main view it sees. Later prepare calls reuse it
            // even if the holder's main view has changed.
            if (helper == null) {
                helper = new ImpressionTracker(remoteView.getMainView());
            }

            if (remoteView.getMediaContainer() != null) {
                // Impressions are tracked on the media container, with this view as the callback.
                helper.track(remoteView.getMediaContainer(), this);
            }
        }

        @Override
        public void clear(View remoteView) {
            super.clear(remoteView);
            // A ViewGroup passed in is emptied. Otherwise the container from the last render is
            // emptied instead.
            if (remoteView != null && remoteView instanceof ViewGroup) {
                ((ViewGroup) remoteView).removeAllViews();
            } else if (this.containerView != null) {
                this.containerView.removeAllViews();
            }
        }

        @Override
        protected void destroyAd() {
            // Releases the AppLovin view. It is not detached from its container here.
            adView.destroy();
        }

        @Override
        public void onClose() {

        }

        @Override
        public void configureView(AppLovinAdView appLovinAdView) {
            // Only marks the ad as a banner. No title, text or image fields are set, because the
            // content is the AppLovin view itself.
            BannerAdBase.Builder.INSTANCE.with(this).setBanner(true).setNative(false).apply();
        }

        @Override
        public void onAdClicked(View view) {
            // Tracker-reported clicks and SDK clicks both end in notifyAdClicked.
            notifyAdClicked();
        }
    }
}
