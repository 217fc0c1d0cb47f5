/*
 * Loads native ads through the shared base loader, preloading icon and main images before delivery
 * when the request asks for either. createLoader supplies a NativeLoaderFactory, whose
 * NativeAdLoader turns each AdInfo into a BannerAdRequest carrying the flags, style and extra that
 * fillConfig copied from the request. createAd wraps each returned banner in a new NativeAd, and
 * dispatchAd either passes it on or starts loadImages. During a download, pendingAd, loadStartTime
 * and loading are shared by cancel, isBusy and reportStats. Each outcome is reported as an event
 * with its elapsed time.
 */
package app.ads.wrapper;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import ad.model.AdInfo;
import app.adevent.AdErrorEvent;
import app.banner.BannerAdRequest;
import app.config.ConfigFacade;
import app.creator.AdCreator;
import app.creator.NativeAdCreator;
import app.report.EventReporter;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.AdType;

public class NativeWrapperLoader extends BaseAdLoader<org.galvalor.stark.openapi.NativeAd, org.galvalor.stark.openapi.NativeAdRequest> {

    /**
     * Ad of the most recent loadImages call; cancel reports against it when a download is pending.
     */
    private org.galvalor.stark.openapi.NativeAd pendingAd;
    /**
     * Set in loadImages before the empty-URL check, so even the IMAGE_URL_EMPTY report carries a
     * measured, very short cost.
     */
    private long loadStartTime;
    /**
     * True from the start of preloadImages until a download callback clears it.
     */
    private boolean loading;

    public NativeWrapperLoader(Context context, String adSlot, String plaementId, org.galvalor.stark.openapi.NativeAdRequest request) {
        super(context, adSlot, plaementId, request);
    }

    @Override
    public AdType getAdType() {
        return AdType.TYPE_NATIVE;
    }

    @Override
    public AdLoaderFactory<org.galvalor.stark.openapi.NativeAdRequest> createLoader(Context context, org.galvalor.stark.openapi.NativeAdRequest request, AdRequestConfig config) {
        return new NativeLoaderFactory(context, request,config);
    }

    @Override
    public org.galvalor.stark.openapi.NativeAd createAd(org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper baseStaticAdsWrapper) {
        // A new NativeAd is built on each call around the wrapper's bannerAd.
        return new org.galvalor.stark.openapi.NativeAd(this.context,baseStaticAdsWrapper.bannerAd);
    }

    @Override
    protected void dispatchAd(org.galvalor.stark.openapi.NativeAd ad) {
        // ads whose images should be preloaded are delivered only after the download
        if(ad.isNative() &&  !TextUtils.equals(ad.getSourceId(),"an") && (request.isPrepareIcon() || request.isPrepareBanner())) {
            // loadImages informs the listener itself, so the base dispatch is skipped here.
            loadImages(ad);
            return;
        }
        super.dispatchAd(ad);
    }

    @Override
    public void fillConfig(AdRequestConfig config) {
        // The two flags dispatchAd tests from the request are copied here and reach each source
        // request as prepareIcon and prepareBanner in buildAd. config.style may be null; buildAd
        // then falls back to UN_KNOW.
        config.prepareIcon = request.isPrepareIcon();
        config.prepareBanner = request.isPrepareBanner();
        config.style = request.getStyle();
        config.extra = request.getExtra();
    }

    @Override
    public boolean isBusy() {
        // Stays busy while an image download is pending, even if the base loader is idle.
        return super.isBusy() || loading;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Only a pending download is reported as LOADER_CANCEL; loading is left set, so isBusy
        // stays true until a download callback clears it.
        if(loading && pendingAd != null){
            reportStats(pendingAd,AdErrorCode.LOADER_CANCEL);
            reportError(AdErrorCode.LOADER_CANCEL);
        }
    }

    /**
     * Returned by createLoader for the base loader; each holder it makes builds BannerAdRequests.
     */
    static class NativeLoaderFactory extends AdLoaderFactory<org.galvalor.stark.openapi.NativeAdRequest>{

        public NativeLoaderFactory(Context ctx, org.galvalor.stark.openapi.NativeAdRequest request,AdRequestConfig config){
            super(ctx,request,config);
        }

        @Override
        public BaseAdHolder createLoader(Context context, AdRequestConfig config, org.galvalor.stark.openapi.NativeAdRequest ad) {
            return new NativeAdLoader(context,ad,config);
        }
    }

    static class NativeAdLoader extends BaseAdHolder<org.galvalor.stark.openapi.NativeAdRequest> {

        public NativeAdLoader(Context context, org.galvalor.stark.openapi.NativeAdRequest request,AdRequestConfig config) {
            super(context, request, config);
        }

        public AdType getAdType() {
            return AdType.TYPE_NATIVE;
        }

        @Override
        public AdCreator<org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper> getAdCreator() {
            return NativeAdCreator.getInstance();
        }

        @Override
        public org.galvalor.stark.core.AdSourceRequest buildAd(AdRequestConfig config, AdInfo info) {
            BannerAdRequest requestImpl = new BannerAdRequest();
            requestImpl.adPositionId = config.adPositionId;
            requestImpl.unitId = config.unitId;
            requestImpl.sessionId = config.sessionId;
            requestImpl.strategyType = config.strategyType;
            requestImpl.prepareIcon = config.prepareIcon;
            requestImpl.prepareBanner = config.prepareBanner;
            requestImpl.requestType = config.requestType;
            requestImpl.timeoutMillis = config.timeoutMillis;
            requestImpl.requestCount = config.requestCount;
            requestImpl.style = config.style;
            requestImpl.sourceData = info.getSourceId();
            requestImpl.className = info.getClassName();
            requestImpl.priority = info.getWeight();
            requestImpl.weight = info.getShowCount();
            requestImpl.loadCount = info.getLoadCount();
            requestImpl.simpleName = info.getSimpleName();
            requestImpl.adType = getAdType();
            requestImpl.firstUse = !info.isFirstUseExpired();
            requestImpl.clickUrls = info.getClickUrls();
            requestImpl.impressionUrls = info.getImpressionUrls();
            requestImpl.reportUrls = info.getReportUrls();
            requestImpl.bestWaitingMillis = config.bestWaitingMillis;
            requestImpl.extra = config.extra;
            // A null style from fillConfig becomes UN_KNOW, so every built request carries a
            // style.
            if(requestImpl.style == null){
                requestImpl.style = org.galvalor.stark.openapi.NativeAdRequest.Style.UN_KNOW;
            }

            requestImpl.expiredMillis = ConfigFacade.getExpiredMillis(info.getSimpleName());
            return requestImpl;
        }
    }

    private void loadImages(final org.galvalor.stark.openapi.NativeAd ad) {
        // Stored before any check, but cancel uses it only once loading is set below.
        pendingAd = ad;

        final ArrayList<String> urls = new ArrayList<String>();
        final String icon = ad.getIconUrl();
        if (!TextUtils.isEmpty(icon)) {
            urls.add(icon);
        }

        final String image = ad.getImageUrl();
        if (!TextUtils.isEmpty(image)) {
            urls.add(image);
        }
        loadStartTime = SystemClock.elapsedRealtime();
        // Unlike the download path, the empty case is reported to stats and reportError as
        // IMAGE_URL_EMPTY, and loading is never set.
        if (urls.isEmpty()) {
            reportStats(ad, AdErrorCode.IMAGE_URL_EMPTY);
            reportError(AdErrorCode.IMAGE_URL_EMPTY);
            if (listener != null) {
                listener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
        } else {
            loading = true;
            org.galvalor.stark.openapi.NativeImageHelper.preloadImages(context, urls, new org.galvalor.stark.openapi.ImageDownloader.DownloadCallback() {
                @Override
                public void onLoaded(ArrayList<org.galvalor.stark.openapi.ImageInfo> infos) {
                    loading = false;
                    // A null or empty result goes through onFailed, so it is reported as a
                    // download failure.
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
                        // The icon match is tested first, so an info whose URL equals both URLs is
                        // set as the icon only. Images land on the ad's banner, which the listener
                        // then reads through the ad.
                        if (!TextUtils.isEmpty(url) && url.equals(icon)) {
                            ad.getBannerAd().setIconImage(info);
                        } else if (!TextUtils.isEmpty(url) && url.equals(image)) {
                            ad.getBannerAd().setMainImage(info);
                        }
                    }
                    // Success is reported as RESULT_0K to both the event reporter and reportError
                    // before the listener gets the ad.
                    reportStats(ad, AdErrorCode.RESULT_0K);
                    reportError(AdErrorCode.RESULT_0K);
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onFailed() {
                    // Reports run before loading is cleared, so isBusy is still true while they
                    // run.
                    reportStats(ad, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    reportError(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    loading = false;
                    if (listener != null) {
                        listener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }


    /**
     * Cost is the elapsed time since loadStartTime, for example 5350 − 5000 = 350 ms. The cast
     * needs ad.getBannerAd().sourceRequest to be a BannerAdRequest, or it throws
     * ClassCastException.
     */
    private void reportStats(final org.galvalor.stark.openapi.NativeAd ad, AdErrorCode errorCode) {
        long cost = SystemClock.elapsedRealtime() - loadStartTime;
        BannerAdRequest requestImpl = (BannerAdRequest) ad.getBannerAd().sourceRequest;
        EventReporter.report(context, new AdErrorEvent(requestImpl.getEventPlacementId()).withError(ad.getBannerAd(), errorCode).withTakeTime(cost));
    }
}
