/*
 * Loads interstitial wrapper ads through the shared base loader. When the wrapper carries a banner
 * ad, it preloads the banner's icon and main images before delivering the ad. createLoader
 * supplies an InterstitialLoaderFactory, whose InterstitialAdLoader turns each AdInfo into an
 * InterstitialAdRequest. createAd attaches each returned wrapper to the ad given earlier to
 * setInterstitialAd. dispatchAd either hands the ad on at once or starts loadImages, which keeps
 * pendingAd, loadStartTime and loading for cancel, isBusy and the timing reports. Each finished
 * download is reported as an elapsed-time event and a result code before the listener hears of it.
 */
package app.ads.wrapper;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import ad.model.AdInfo;
import app.adevent.AdErrorEvent;
import app.banner.BannerAdBase;
import app.banner.BannerAdRequest;
import app.config.ConfigFacade;
import app.creator.AdCreator;
import app.creator.InterstitialAdCreator;
import app.interstitial.InterstitialAdRequest;
import app.report.EventReporter;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.AdType;

public class InterstitialWrapperLoader extends BaseAdLoader<InterstitialWrapperAd, org.galvalor.stark.openapi.InterstitialRequest> {

    /**
     * The NativeAd built around the wrapper's banner for the current image download; cancel
     * reports against it while loading is true.
     */
    private org.galvalor.stark.openapi.NativeAd pendingAd;
    /**
     * Elapsed-realtime mark taken in loadImages; reportStats subtracts it from the current time to
     * get the download cost.
     */
    private long loadStartTime;
    /**
     * True only between starting preloadImages and either download callback; isBusy and cancel
     * read it.
     */
    private boolean loading;

    /**
     * Supplied by setInterstitialAd and reused by prepareAd; it stays null until that setter runs,
     * so the setter must be called before createAd.
     */
    private InterstitialWrapperAd interstitialAd;


    public InterstitialWrapperLoader(Context context, String adSlot, String plaementId, org.galvalor.stark.openapi.InterstitialRequest interstitialAdRequest) {
        super(context, adSlot, plaementId, interstitialAdRequest);
    }

    @Override
    public AdType getAdType() {
        // The loader reports TYPE_UNKNOW here, while the holder's getAdType below returns null for
        // the requests it builds.
        return AdType.TYPE_UNKNOW;
    }

    @Override
    public AdLoaderFactory<org.galvalor.stark.openapi.InterstitialRequest> createLoader(Context context, org.galvalor.stark.openapi.InterstitialRequest request, AdRequestConfig config) {
        return new InterstitialLoaderFactory(context, request, config);
    }

    @Override
    public InterstitialWrapperAd createAd(org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticAdsWrapper) {
        return prepareAd(baseStaticAdsWrapper);
    }

    /**
     * Attaches the wrapper to the stored ad and returns that same instance, so every call returns
     * one object carrying the latest wrapper.
     */
    public InterstitialWrapperAd prepareAd(org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticAdsWrapper) {
        interstitialAd.setStaticInterstitialWrapperAd(baseStaticAdsWrapper);
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialWrapperAd ad) {
        interstitialAd = ad;
    }

    @Override
    public void fillConfig(AdRequestConfig config) {
        // Both preparation flags are forced on whatever the caller's request says, and each
        // InterstitialAdRequest built below copies them.
        config.prepareIcon = true;
        config.prepareBanner = true;
    }

    @Override
    protected void dispatchAd(InterstitialWrapperAd ad) {
        // ads whose images should be preloaded are delivered only after the download
        org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticaAdsWrapper = ad.getBaseStaticaAdsWrapper();
        // A null wrapper skips preloading. Otherwise preloading depends on the wrapper's
        // hasBannerAd() and on the source tag not being "an", not on request flags.
        if (baseStaticaAdsWrapper != null && baseStaticaAdsWrapper.hasBannerAd() && !TextUtils.equals(ad.getSourceTag(), "an")) {
            // Delivery is deferred: loadImages tells the listener itself once the download ends,
            // so super.dispatchAd is not called on this path.
            loadImages(ad);
            return;
        }
        super.dispatchAd(ad);
    }

    @Override
    public boolean isBusy() {
        // Stays busy during an image download even after the base loader has finished.
        return super.isBusy() || loading;
    }


    @Override
    public void cancel() {
        super.cancel();
        // Only a download still in flight is reported as cancelled; loading is not cleared here,
        // so isBusy stays true until a download callback clears it.
        if (loading && pendingAd != null) {
            reportStats(pendingAd, AdErrorCode.LOADER_CANCEL);
            reportError(AdErrorCode.LOADER_CANCEL);
        }
    }

    private void reportStats(final org.galvalor.stark.openapi.NativeAd ad, AdErrorCode errorCode) {
        long cost = SystemClock.elapsedRealtime() - loadStartTime;
        // The cast needs ad.getBannerAd().sourceRequest to be a BannerAdRequest, or it throws
        // ClassCastException.
        BannerAdRequest requestImpl = (BannerAdRequest) ad.getBannerAd().sourceRequest;
        EventReporter.report(context, new AdErrorEvent(requestImpl.getEventPlacementId()).withError(ad.getBannerAd(), errorCode).withTakeTime(cost));
    }


    private void loadImages(final InterstitialWrapperAd wrapperAd) {

        final ArrayList<String> urls = new ArrayList<String>();
        // The URLs and the loaded images both live on the wrapper's bannerAd; the NativeAd around
        // it exists so reportStats can read the banner's request.
        final BannerAdBase baseBanner = wrapperAd.getBaseStaticaAdsWrapper().bannerAd;
        final org.galvalor.stark.openapi.NativeAd ad = new org.galvalor.stark.openapi.NativeAd(context, baseBanner);
        pendingAd = ad;
        final String icon = baseBanner.getIconUrl();
        if (!TextUtils.isEmpty(icon)) {
            urls.add(icon);
        }
        // Timing starts after the icon URL is read; on the empty-URL path below it is set, but no
        // stats are reported.
        loadStartTime = SystemClock.elapsedRealtime();

        final String image = baseBanner.getImageUrl();
        if (!TextUtils.isEmpty(image)) {
            urls.add(image);
        }

        // With neither URL present the listener gets IMAGE_URL_EMPTY, and loading stays false, so
        // nothing counts as pending.
        if (urls.isEmpty()) {
            if (listener != null) {
                listener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
        } else {
            loading = true;
            org.galvalor.stark.openapi.NativeImageHelper.preloadImages(context, urls, new org.galvalor.stark.openapi.ImageDownloader.DownloadCallback() {
                @Override
                public void onLoaded(ArrayList<org.galvalor.stark.openapi.ImageInfo> infos) {
                    // Cleared first so isBusy is already false when the listener runs.
                    loading = false;
                    // A null or empty result is treated as a download failure through onFailed.
                    if (infos == null || infos.isEmpty()) {
                        onFailed();
                        return;
                    }
                    int count = infos.size();
                    for (int i = 0; i < count; ++i) {
                        org.galvalor.stark.openapi.ImageInfo info = infos.get(i);
                        if (info == null) {
                            continue;
                        }

                        final String url = info.getUrl();
                        // Each info is matched by URL; if the icon and image URLs are equal, the
                        // icon branch wins, so only setIconImage receives it.
                        if (!TextUtils.isEmpty(url) && url.equals(icon)) {
                            baseBanner.setIconImage(info);
                        } else if (!TextUtils.isEmpty(url) && url.equals(image)) {
                            baseBanner.setMainImage(info);
                        }
                    }
                    // Success is reported as RESULT_0K to both the event reporter and the base
                    // reportError before the listener receives the wrapper, whose banner now holds
                    // the images.
                    reportStats(ad, AdErrorCode.RESULT_0K);
                    reportError(AdErrorCode.RESULT_0K);
                    if (listener != null) {
                        listener.onAdLoaded(wrapperAd);
                    }
                }

                @Override
                public void onFailed() {
                    // Reached from the downloader or from onLoaded with no images; both paths
                    // report IMAGE_DOWNLOAD_FAILURE before telling the listener.
                    loading = false;
                    reportStats(ad, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    reportError(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    if (listener != null) {
                        listener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }


    /**
     * Returned by createLoader; the base class uses it to create an InterstitialAdLoader for a
     * request and config.
     */
    public static class InterstitialLoaderFactory extends AdLoaderFactory<org.galvalor.stark.openapi.InterstitialRequest> {

        public InterstitialLoaderFactory(Context ctx, org.galvalor.stark.openapi.InterstitialRequest request, AdRequestConfig config) {
            super(ctx, request, config);
        }

        @Override
        public BaseAdHolder createLoader(Context context, AdRequestConfig config, org.galvalor.stark.openapi.InterstitialRequest ad) {
            return new InterstitialAdLoader(context, ad, config);
        }
    }


    public static class InterstitialAdLoader extends BaseAdHolder<org.galvalor.stark.openapi.InterstitialRequest> {

        public InterstitialAdLoader(Context context, org.galvalor.stark.openapi.InterstitialRequest request, AdRequestConfig config) {
            super(context, request, config);
        }

        public AdType getAdType() {
            // This null is copied into the adType of each InterstitialAdRequest that buildAd
            // makes.
            return null;
        }

        @Override
        public AdCreator<org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper> getAdCreator() {
            return InterstitialAdCreator.getInstance();
        }

        @Override
        public org.galvalor.stark.core.AdSourceRequest buildAd(AdRequestConfig config, AdInfo info) {
            InterstitialAdRequest requestImpl = new InterstitialAdRequest();
            requestImpl.adPositionId = config.adPositionId;
            requestImpl.unitId = config.unitId;
            requestImpl.sessionId = config.sessionId;
            requestImpl.strategyType = config.strategyType;
            requestImpl.prepareIcon = config.prepareIcon;
            requestImpl.prepareBanner = config.prepareBanner;
            requestImpl.requestType = config.requestType;
            requestImpl.timeoutMillis = config.timeoutMillis;
            requestImpl.requestCount = config.requestCount;
            requestImpl.sourceData = info.getSourceId();
            requestImpl.className = info.getClassName();
            requestImpl.priority = info.getWeight();
            requestImpl.weight = info.getShowCount();
            requestImpl.loadCount = info.getLoadCount();
            requestImpl.simpleName = info.getSimpleName();
            requestImpl.adType = getAdType();
            requestImpl.clickUrls = info.getClickUrls();
            requestImpl.impressionUrls = info.getImpressionUrls();
            requestImpl.reportUrls = info.getReportUrls();
            requestImpl.expiredMillis = ConfigFacade.getExpiredMillis(info.getSimpleName());
            return requestImpl;
        }
    }
}
