/*
 * Loads a BANNER_HEIGHT_50 AdView from com.facebook.ads and plugs it into the Stark banner
 * pipeline. FacebookLiteBannerLoader creates the AdView in startLoading and reports it through
 * onLoaded. wrapAd then builds a FacebookLiteBannerView around it, and that view object receives
 * the later click and impression callbacks. render places the AdView inside the holder's ad-choice
 * container, and release reaches destroyAd to destroy it.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.banner.BaseBannerAd;
import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;

public class FacebookLiteBanner extends BaseCustomNetWork {
    /**
     * The loader of the latest startLoad, with that call's request and listener.
     */
    private FacebookLiteBannerLoader loader;

    @Override
    public void loadAd(Context paramContext, BaseAdRequest paramAdRequest, BaseAdListener paramAdListener) {
        startLoad(paramContext, (BannerAdRequest) paramAdRequest, (BannerAdListener) paramAdListener);
    }

    @Override
    public void destroy() {
        if (loader != null) {
            loader.destroy();
        }

    }

    @Override
    public boolean isSupport() {
        try {
            // True when the AdView class can be loaded; a caught exception gives false.
            if (Class.forName("com.facebook.ads.AdView") != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public void startLoad(Context paramContext, BannerAdRequest bannerAdRequest, BannerAdListener bannerAdListener) {
        loader = new FacebookLiteBannerLoader(paramContext, bannerAdRequest, bannerAdListener);
        loader.load();
    }


    @Override
    public String getSourceParseTag() {
        return "anln";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    static class FacebookLiteBannerLoader extends BaseBannerAd {
        /**
         * Set by createView after a successful load; the click and impression callbacks do nothing
         * until it exists.
         */
        private FacebookLiteBannerView viewHolder;
        private Context context;

        @Override
        public BannerAdBase wrapAd(Object o) {
            return createView((AdView) o);
        }

        public FacebookLiteBannerLoader(Context context, BannerAdRequest adConfig, BannerAdListener listener) {
            super(context, adConfig, listener);
            this.context = context;
        }


        @Override
        public boolean canRetry(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void startLoading() {


            // A new AdView is built on every start and replaces the field that onAdLoaded reads.
            adView = new AdView(context, getPlacementId(), AdSize.BANNER_HEIGHT_50);
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    AdErrorCode code;
                    // Every branch makes exactly one onError call: some return right after it,
                    // others break to the shared call below. For example, 1000 breaks and is
                    // reported as CONNECTION_ERROR, while 2001 reports INTERNAL_ERROR and returns.
                    switch (error.getErrorCode()) {
                        //Networking issues
                        case 1000:
                            code = AdErrorCode.CONNECTION_ERROR;
                            break;

                        //Server issues
                        case 2000:
                            code = AdErrorCode.SERVER_ERROR;
                            FacebookLiteBannerLoader.this.onError(code);
                            return;

                        case 2001:
                            code = AdErrorCode.INTERNAL_ERROR;
                            FacebookLiteBannerLoader.this.onError(code);
                            return;

                        //No fill
                        case 1001:
                            code = AdErrorCode.NETWORK_NO_FILL;
                            break;

                        //Ad load overflow
                        case 1002:
                            code = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;

                        //other
                        default:
                            code = AdErrorCode.UNSPECIFIED;
                            FacebookLiteBannerLoader.this.onError(code);
                            return;
                    }
                    FacebookLiteBannerLoader.this.onError(code);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Reports the AdView itself; wrapAd casts it back and wraps it in a view
                    // object.
                    if (adView != null) {
                        onLoaded(adView);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (viewHolder != null) {

                        viewHolder.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (viewHolder != null) {
                        viewHolder.notifyAdImpressed();
                    }
                }
            };
            adView.setAdListener(adListener);
            // Request an ad
            adView.loadAd();

        }

        private AdView adView;

        public BannerAdBase<AdView> createView(AdView view) {
            // Each wrap replaces viewHolder, so callbacks go to the newest view object.
            viewHolder = new FacebookLiteBannerView(context, this, view);
            return viewHolder;
        }

        @Override
        public void release() {
            // Destroys the AdView through the view object; before a successful load there is none,
            // and the AdView of a failed or pending load is destroyed directly.
            if (viewHolder != null) {
                viewHolder.destroyAd();
            } else if (adView != null) {
                adView.destroy();
            }
        }
    }


    /**
     * Shows the AdView inside the holder's ad-choice container; it adds no text or images of its
     * own.
     */
    static class FacebookLiteBannerView extends BannerAdBase<AdView> {
        private AdView adView;
        private ViewGroup container;

        public FacebookLiteBannerView(Context paramAdView, BaseBannerAd<AdView> paramLoader, AdView paramT) {
            super(paramAdView, paramLoader, paramT);
            this.adView = paramT;


        }

        @Override
        public void configureView(AdView paramAdView) {
            // Marks the ad as a banner rather than a native ad; no title, text or call to action
            // is set.
            BannerAdBase.Builder.INSTANCE.with(this).setBanner(true).setNative(false).apply();
        }

        @Override
        protected void render(BannerAdHolder paramAdViewBinder, List<? extends View> paramList) {
            try {
                View adContainer = paramAdViewBinder.getAdChoiceContainer();
                // Only a FrameLayout container is used; any other container, or none, leaves the
                // banner unshown.
                if (adContainer == null || !(adContainer instanceof FrameLayout)) {
                    return;
                }
                container = (ViewGroup) adContainer;
                container.removeAllViews();
                if (adView != null) {
                    // A view may have only one parent, and addView throws if it already has one.
                    // So the old parent is cleared first, removing all its children, not only the
                    // AdView.
                    ViewGroup parent = (ViewGroup) adView.getParent();

                    if (parent != null) {

                        parent.removeAllViews();
                    }
                    container.addView(adView);
                }
            } catch (Exception e) {

            }

        }

        @Override
        protected void destroyAd() {
            // Destroys the SDK view; the loader's release reaches this method through viewHolder.
            if (adView != null) {
                adView.destroy();
            }
        }
    }

}
