/*
 * Loads one offer for the "ath" source and turns it into a banner ad. OfferLoader asks
 * AdRequestManager for an AdSlot on a background thread. On the UI thread it then hands the first
 * unexpired offer to onLoaded or reports an error code. The AdInfo given to onLoaded comes back
 * through wrapAd, which builds an OfferAd. OfferAd fills its text and images from one randomly
 * chosen creative and copies the offer's tracking URL lists onto sourceRequest; render wires
 * clicks and loads images, prepare attaches an ImpressionTracker, and a deep-link click rewrites
 * and sends the report URLs.
 */
package org.galvalor.stark.athena.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import internal.athena.AthenaAdapter;
import ad.model.AdCreative;
import ad.model.AdInfo;
import ad.model.AdSlot;
import app.registry.AdapterRegistry;
import app.request.AdRequestManager;
import app.banner.BannerAdBase;
import app.banner.BannerAdHolder;
import app.banner.BannerAdListener;
import app.banner.BannerAdRequest;
import app.banner.BaseBannerAd;
import app.tracker.TrackingUrlSender;
import internal.click.ClickHandler;
import internal.impression.ImpressionCallback;
import internal.impression.ImpressionTracker;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.openapi.ImageLoader;

// Offer 自定义渠道，渠道名为 ath

public class AthenaNative extends BaseCustomNetWork {

    @Override
    public String getSourceParseTag() {
        return "ath";
    }

    @Override
    public void loadAd(Context context, BaseAdRequest adRequest, BaseAdListener baseAdListener) {
        // The request and listener must be a BannerAdRequest and a BannerAdListener; any other
        // type fails these casts with a ClassCastException.
        loadOffer(context, (BannerAdRequest) adRequest, (BannerAdListener) baseAdListener);
    }

    @Override
    public boolean isSupport() {
        // Returns true without any check, so this source counts as available on every device.
        return true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceTag() {
        return "ath";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Puts AthenaAdapter in the shared static map under the key "AthenaNative" after the base
        // init; a repeated init puts the same entry again, replacing the earlier one.
        AdapterRegistry.adapterClasses.put("AthenaNative", AthenaAdapter.class);
    }

    public void loadOffer(Context context, BannerAdRequest request, BannerAdListener listener) {
        // A new loader is built for every call and not stored, so each request runs on its own.
        OfferLoader loader = new OfferLoader(context, request, listener);
        loader.load();
    }

    static class OfferLoader extends BaseBannerAd {
        private BannerAdRequest offerRequest;
        private Context context;

        OfferLoader(Context context, BannerAdRequest adRequest, BannerAdListener listener) {
            super(context, adRequest, listener);
            offerRequest = adRequest;
            this.context = context;
        }

        @Override
        public void startLoading() {
            // The request runs on the Bolts background executor and the continuation on the
            // UI-thread executor, so onLoaded and onError reach the listener on the main thread.
            Task.call(new Callable<AdSlot>() {
                @Override
                public AdSlot call() {
                    // The last argument is the inverse of isPreload: true for a normal load, false
                    // for a preload.
                    return AdRequestManager.getInstance().requestAd(context, getPlacementId(), offerRequest.extra, !offerRequest.isPreload);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new bolts.Continuation<AdSlot, Object>() {
                @Override
                public Object then(Task<AdSlot> task) {
                    // If the callable threw, the task is faulted and getResult returns null, so a
                    // thrown request also ends in UPDATE_OFFER_FAIL.
                    AdSlot response = task.getResult();
                    if (response == null) {
                        onError(AdErrorCode.UPDATE_OFFER_FAIL);
                        return null;
                    }
                    // A slot with no valid ad reports the attached server error, converted by
                    // toOfferErrorCode, when there is one, and UPDATE_OFFER_FAIL_INVALID
                    // otherwise.
                    if (!response.hasValidAd(true)) {
                        if (response.error != null) {
                            onError(response.error.toOfferErrorCode());
                        } else {
                            onError(AdErrorCode.UPDATE_OFFER_FAIL_INVALID);
                        }
                        return null;
                    }

                    // Groups and offers are scanned in order, skipping null or empty groups and
                    // null offers. The first offer whose first use has not expired is loaded and
                    // ends the scan. With groups [[], [A expired, B]], the empty group is skipped,
                    // A is passed over and B is loaded.
                    for (List<AdInfo> offers : response.getAdGroups()) {
                        if (offers == null || offers.size() == 0) {
                            continue;
                        }
                        for (AdInfo offer : offers) {
                            if (offer == null) {
                                continue;
                            }
                            if (!offer.isFirstUseExpired()) {
                                onLoaded(offer);
                                return null;
                            }
                        }
                    }
                    // Reached only when every offer was null or expired; the response's own error
                    // again takes precedence over UPDATE_OFFER_FAIL_EXPIRED.
                    if (response.error != null) {
                        onError(response.error.toOfferErrorCode());
                    } else {
                        onError(AdErrorCode.UPDATE_OFFER_FAIL_EXPIRED);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public BannerAdBase wrapAd(Object parameter) {
            // The parameter is the AdInfo passed to onLoaded in startLoading; anything else fails
            // the cast.
            return createAd((AdInfo) parameter);
        }

        public BannerAdBase<AdInfo> createAd(AdInfo offer) {
            return new OfferAd(context, this, offer);
        }

        @Override
        public boolean canRetry(AdErrorCode adErrorCode) {
            // No error code is retried, so a failed load is final for this loader.
            return false;
        }

        @Override
        public void release() {

        }
    }

    /**
     * One banner built from a single AdInfo. It keeps the offer, its placement id and an offer id
     * taken from getAdChoice. It is its own ImpressionCallback, so the tracker created in prepare
     * reports back through recordImpression.
     */
    public static class OfferAd extends BannerAdBase implements
            ImpressionCallback {
        private String offerId;
        private String placementId;
        private AdInfo offer;
        /**
         * Holds the ImpressionTracker created on the first prepare that has a main view; destroyAd
         * clears it.
         */
        private ImpressionTracker clickHandler;

        OfferAd(Context context, BaseBannerAd<AdInfo> loader, AdInfo offer) {
            super(context, loader, offer);
            this.offer = offer;
            this.placementId = loader.getPlacementId();
            // The same getAdChoice value that applyOffer later stores in adId; recordImpression
            // sends it with the placement id.
            this.offerId = offer.getAdChoice();
        }

        public AdInfo getOffer() {
            return offer;
        }

        public String getOfferId() {
            return offerId;
        }

        /**
         * 重写方法，进行点击处理
         */
        @Override
        protected void render(BannerAdHolder native3AdHolder, List clickableViews) {
            //把主视图添加到可点击视图中
            List<View> clickableViewIds = native3AdHolder.getClickViews();
            // The main view, when there is one, joins the list the holder returns, so a tap on it
            // is handled like the other clickable views.
            View mainView = native3AdHolder.getMainView();
            if (mainView != null) {
                clickableViewIds.add(mainView);
            }
            //可点击视图的点击处理
            if (clickableViewIds.size() != 0) {
                // One listener serves every clickable view. A tap runs the click through
                // ClickHandler, then adjusts and sends the report URLs when the result is a deep
                // link, and only then notifies the listener of the click.
                View.OnClickListener clickHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.tools.athene.ClickResult clickBean = ClickHandler.performClick(getContext(), OfferAd.this);
                        addDeeplinkParams(getContext(), clickBean);
                        notifyAdClicked();
                    }
                };
                for (View v : clickableViewIds) {
                    v.setOnClickListener(clickHandler);
                }
            }

            // Clicks are wired even without a main view, but images are loaded only when one
            // exists.
            if (native3AdHolder.getMainView() == null) {
                return;
            }
            String coverImage = getImageUrl();
            // An empty cover URL loads nothing. Otherwise the media container is preferred over
            // the main image view, and with neither the cover is not shown.
            if (!TextUtils.isEmpty(coverImage)) {
                if (native3AdHolder.getMediaViewContainer() != null) {
                    native3AdHolder.getMediaViewContainer().loadImage(native3AdHolder, coverImage);
                } else if (native3AdHolder.getMainImageView() != null) {
                    ImageLoader.loadImage(native3AdHolder.getMainImageView(), coverImage);
                }
            }
            if (native3AdHolder.getIconContainer() != null) {
                // The icon loads whenever an icon container exists, whatever the icon URL holds.
                native3AdHolder.getIconContainer().loadImage(native3AdHolder, getIconUrl());
            }
        }

        @Override
        public boolean isUsable() {
            // Usable only while the offer's first use has not expired and the ad is not destroyed.
            return !isExpired() && !isDestroyed();
        }

        @Override
        public void prepare(BannerAdHolder native3AdHolder, List clickView) {
            super.prepare(native3AdHolder, clickView);
            // The base prepare always runs first; tracking is set up only when the holder has a
            // main view.
            if (native3AdHolder.getMainView() == null) {
                return;
            }
            // The tracker is created once, around the main view of the first holder prepared.
            // Later prepares reuse it and call track on it again.
            if (clickHandler == null) {
                clickHandler = new ImpressionTracker(native3AdHolder.getMainView());
            }
            // The tracked view is the first present of: the media container's view, the main image
            // view, the banner view, and finally the main view.
            if (native3AdHolder.getMediaViewContainer() != null) {
                clickHandler.track(native3AdHolder.getMediaViewContainer().getView(), this);
            } else if (native3AdHolder.getMainImageView() != null) {
                clickHandler.track(native3AdHolder.getMainImageView(), this);
            } else if (native3AdHolder.getBannerView() != null) {
                clickHandler.track(native3AdHolder.getBannerView(), this);
            } else {
                clickHandler.track(native3AdHolder.getMainView(), this);
            }
        }

        @Override
        public boolean isExpired() {
            // Uses the same first-use expiry that startLoading checked when picking the offer, so
            // a loaded offer can later turn unusable.
            return offer.isFirstUseExpired();
        }

        @Override
        protected void destroyAd() {
            if (clickHandler != null) {
                clickHandler.clear();
            }
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public void configureView(Object parameter) {
            // The parameter must be an AdInfo; applyOffer ignores a null one.
            applyOffer((AdInfo) parameter);
        }

        public void applyOffer(AdInfo offer) {
            // A null offer, an empty creative list or a null chosen creative leaves the ad
            // unchanged, including its tracking URLs.
            if (offer == null) {
                return;
            }
            List<AdCreative> allCreatives = offer.getCreatives();
            if (allCreatives == null || allCreatives.size() == 0) {
                return;
            }

            // 随机选取一个素材
            AdCreative creative = allCreatives.get(new Random().nextInt(allCreatives.size()));
            if (creative == null) {
                return;
            }

            // A fresh Random picks each creative with equal chance: with three creatives,
            // nextInt(3) gives 0, 1 or 2. Title, text, icon and call to action come from that
            // creative, and the image from its pickRandomUrl. The ad is marked static, not video.
            BannerAdBase.Builder.INSTANCE.with(this).setTitle(creative.getLabel()).setText(creative.getDescription()).setIconUrl(creative.getIconUrl()).setImageUrl(creative.pickRandomUrl()).setCallToAction(creative.getCta()).setVideo(false).setStatic(true).apply();

            // adId comes from getAdChoice, the same source as offerId.
            this.adId = offer.getAdChoice();

            List clickUrls = offer.getClickUrls();
            // Each list replaces the one on sourceRequest only when it is non-empty; a null or
            // empty list keeps whatever sourceRequest already held.
            if (clickUrls != null && !clickUrls.isEmpty()) {
                sourceRequest.clickUrls = clickUrls;
            }

            List deeplinkUrls = offer.getReportUrls();
            // These are the report URLs that addDeeplinkParams rewrites after a deep-link click.
            if (deeplinkUrls != null && !deeplinkUrls.isEmpty()) {
                sourceRequest.reportUrls = deeplinkUrls;
            }

            List<String> impressionUrls = offer.getImpressionUrls();
            if (impressionUrls != null && !impressionUrls.isEmpty()) {
                sourceRequest.impressionUrls = impressionUrls;
            }
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(View view) {
            // The listener is notified at once on the calling thread. The AdRequestManager call
            // with the placement and offer ids follows on a background thread.
            notifyAdImpressed();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    AdRequestManager.getInstance().hasCachedAd(getContext(), placementId, offerId);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }

        /**
         * Changes only click results of type 4, and only when the request holds deeplink URLs.
         * Each URL gets "&isdeeplink=1" if DeepLinkUtils reports a deep link, else
         * "&isdeeplink=0", in place of the flag an earlier tap added; for example "u" becomes
         * "u&isdeeplink=1".
         */
        private void addDeeplinkParams(Context context, com.tools.athene.ClickResult clickBean) {
            if (clickBean == null) {
                return;
            }
            if (clickBean.getClickType() != ClickHandler.TYPE_DEEP_LINK) {
                return;
            }
            boolean isDeeplink = com.tools.athene.DeepLinkUtils.isDeepLink(context, clickBean);
            String deeplink = isDeeplink ? "&isdeeplink=1" : "&isdeeplink=0";
            if (sourceRequest.reportUrls == null || sourceRequest.reportUrls.size() == 0) {
                return;
            }
            List<String> newDfs = new ArrayList<>();
            for (String df : sourceRequest.reportUrls) {
                // Removing any earlier flag first stops repeated taps from stacking flags, and a
                // flag in the middle of a URL moves to the end: "a&isdeeplink=0&b" becomes
                // "a&b&isdeeplink=1".
                newDfs.add(df.replaceAll("&isdeeplink=[01]", "") + deeplink);
            }
            if (newDfs.size() == sourceRequest.reportUrls.size()) {
                sourceRequest.reportUrls = newDfs;
                // The rewritten list is stored back so the next tap starts from it, then sent with
                // the click tracking type.
                sendUrls(newDfs, TrackingUrlSender.Companion.getClickType());
            }
        }

        @Override
        public boolean isImpressionRecorded() {
            // Always false, and setImpressionRecorded does nothing, so this ad keeps no
            // recorded-impression state.
            return false;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }
    }
}
