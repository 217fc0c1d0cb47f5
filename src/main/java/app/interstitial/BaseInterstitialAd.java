/*
 * Drives one interstitial ad load from a request. load() reads the placement id from the request's
 * JSON source data, arms a main-looper timeout, records the start and hands off to the subclass's
 * doLoad(), which reports back through onLoaded or onError. A success stamps the load time, wraps
 * the result and reports a fill event, and a failure reports a fail event. The load listener gets
 * at most one final callback and is then dropped, so a result that arrives after a timeout or a
 * non-retryable failure goes to AdCache instead. Expiry, cancellation and first-click and
 * first-impression reporting govern the ad after it loads.
 */
package app.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.adevent.AdFailEvent;
import app.adevent.AdLoadEvent;
import app.adevent.AdReadyEvent;
import app.cache.AdCache;
import app.report.EventReporter;
import app.tracker.TrackingUrlSender;

import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.AdType;

public abstract class BaseInterstitialAd<T> extends
        InterstitialAdBase<InterstitialEventListener, InterstitialAdRequest> {
    /**
     * Set only by onTimeout and never cleared; once set, a late success is cached and both
     * reported events carry NETWORK_TIMEOUT.
     */
    private boolean timedOut;
    private boolean cancelled;
    public String placementId;
    /**
     * Set to null right after onAdLoaded or onAdFail is called, so each load notifies it at most
     * once.
     */
    public InterstitialAdLoadListener loadListener;
    /**
     * Bound to the main looper, so the timeout callback runs on the main thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public Context context;

    public abstract void doLoad();

    public abstract void releaseResources();

    public void prepareRequest() {
    }

    /**
     * A retryable error is not passed to loadListener, which stays set for a later result, but the
     * pending timeout is still removed.
     */
    public abstract boolean isRetryable(AdErrorCode code);

    /**
     * Builds the ad that is handed to the listener or stored in the cache from the raw network
     * result.
     */
    public abstract BaseInterstitialAd<T> wrapResult(T result);

    /**
     * Copies the expiry, load time, load count, names and ids from the request; adRequest must not
     * be null because it is read here.
     */
    public BaseInterstitialAd(Context context, InterstitialAdRequest adRequest,
                              InterstitialAdLoadListener interstitialAdLoadListener) {
        this.context = context;
        sourceRequest = adRequest;
        loadListener = interstitialAdLoadListener;
        expiredMillis = sourceRequest.expiredMillis;
        loadedTime = sourceRequest.loadedTime;
        loadCount = sourceRequest.loadCount;
        simpleName = sourceRequest.simpleName;
        sourceId = sourceRequest.sourceId;
        sessionId = sourceRequest.sessionId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isUsable() {
        return isReady() && !cancelled && !isExpired();
    }

    /**
     * An empty placement id fails at once, before any timeout is armed or doLoad runs. The timeout
     * is posted before doLoad so that a result delivered synchronously from inside doLoad still
     * cancels it.
     */
    private void startLoading() {
        placementId = extractPlacementId(sourceRequest.sourceData);
        if (TextUtils.isEmpty(placementId)) {
            onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        prepareRequest();
        scheduleTimeout();
        startTracking();
        doLoad();
    }

    private void notifyFailure(final AdErrorCode adErrorCode) {
        // The pending timeout is removed for every error, retryable or not.
        cancelTimeoutOnFailure(adErrorCode);
        if (!isRetryable(adErrorCode)) {
            if (loadListener != null) {
                loadListener.onAdFail(adErrorCode);
                loadListener = null;
            }
        }
    }

    private void notifySuccess(T object) {
        cancelTimeoutForLoad();
        // Stamping loadedTime here makes isExpired count from the moment the load finished, not
        // from when it started.
        sourceRequest.loadedTime = System.currentTimeMillis();
        loadedTime = sourceRequest.loadedTime;
        BaseInterstitialAd<T> baseInterstitialAd = wrapResult(object);
        // The fill event is reported whether the ad goes to the listener or to the cache.
        reportFillEvent(AdErrorCode.RESULT_0K);
        if (!timedOut && loadListener != null) {
            if (loadListener != null) {
                loadListener.onAdLoaded(baseInterstitialAd);
                loadListener = null;
            }
        } else {
            // Nobody waits for this ad any more, so it is cached for later use.
            cacheAd(baseInterstitialAd);
        }
    }

    private void cacheAd(BaseInterstitialAd<T> baseInterstitialAd) {
        // The ad is cached under the request's position id and the wrapped ad's own placement id.
        BaseStaticAdsWrapper expiredWrapperAd = new BaseStaticAdsWrapper();
        expiredWrapperAd.setStaticAd(baseInterstitialAd);
        AdCache.getInstance().putAd(sourceRequest.adPositionId, baseInterstitialAd.getPlacementId(), expiredWrapperAd);
    }

    private void cleanUp() {
        cancelTimeoutOnCleanup();
        releaseResources();
    }

    public void load() {
        startLoading();
    }

    public void onLoaded(T object) {
        notifySuccess(object);
    }

    /**
     * A fail event is reported for every error, including retryable ones that the listener never
     * sees.
     */
    public void onError(AdErrorCode errorCode) {
        notifyFailure(errorCode);
        reportFailEvent(errorCode);
    }

    public void cancel() {
        // The listener is not told. From now on, isUsable() returns false even if the ad is ready.
        cancelled = true;
        cleanUp();
    }

    private void startTracking() {
        recordStart();
    }

    private void cancelTimeoutForLoad() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void cancelTimeoutOnFailure(AdErrorCode errorCode) {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void cancelTimeoutOnCleanup() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the listener can learn of the timeout here; no fail event is reported for it.
     */
    private void onTimeout() {
        timedOut = true;
        notifyFailure(AdErrorCode.NETWORK_TIMEOUT);
    }

    private void scheduleTimeout() {
        // timeoutMillis is the delay. Earlier pending callbacks are removed so only one timeout is
        // pending, and it runs on the main looper.
        long timeout = sourceRequest.timeoutMillis;
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeout);
    }

    public String extractPlacementId(String adUnitId) {
        return parseAdPid(adUnitId);
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Input that fails to parse yields "", and a missing ad_pid key also yields "" through
     * optString. Either way startLoading fails with NETWORK_INVALID_PARAMETER. Example:
     * {"ad_pid":"42"} gives "42".
     */
    private String parseAdPid(String str) {
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(str);
        } catch (Exception e) {
        }
        if (jSONObject == null) {
            return "";
        }
        return jSONObject.optString("ad_pid");
    }

    private void recordStart() {
        AdFailEvent.recordStart(sourceRequest);
    }

    // After a timeout the real code is reported alongside NETWORK_TIMEOUT.
    private void reportFillEvent(final AdErrorCode adErrorCode) {
        String empty = null;
        AdErrorCode successCode = adErrorCode;
        // Example: a success after the timeout reports NETWORK_TIMEOUT, with RESULT_0K's code as
        // the extra value.
        if (timedOut) {
            empty = successCode.code;
            successCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventReporter.report(context, new AdFailEvent(sourceRequest.getEventPlacementId()).withRequestResult(sourceRequest, successCode,
                empty).withFillCount(1).withStyle(AdType.TYPE_INTERSTITIAL));
    }

    private void reportFailEvent(final AdErrorCode adErrorCode) {
        String empty = null;
        AdErrorCode successCode = adErrorCode;
        if (timedOut) {
            empty = successCode.code;
            successCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventReporter.report(context, new AdFailEvent(sourceRequest.getEventPlacementId()).withRequestResult(sourceRequest, successCode,
                empty).withFillCount(0).withStyle(AdType.TYPE_INTERSTITIAL));
    }

    /**
     * Expired when more than expiredMillis have passed since loadedTime, or when the clock reads
     * earlier than loadedTime. Example: with loadedTime = 1000 and expiredMillis = 500, now = 1600
     * and now = 900 are both expired, but now = 1400 is not.
     */
    public boolean isExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        return ((currentTimeMillis - loadedTime) > expiredMillis || currentTimeMillis < loadedTime) ? true
                : false;
    }

    public String getUnitId() {
        // Each of these getters falls back to "" when sourceRequest is null.
        return sourceRequest != null ? sourceRequest.unitId : "";
    }

    public String getAdPositionId() {
        return sourceRequest != null ? sourceRequest.adPositionId : "";
    }

    public String getOfferClass() {
        return sourceRequest != null ? sourceRequest.className : "";
    }

    @Override
    public void onFirstClick() {
        // handleClick calls this once per ad. It sends the click tracking URLs, then reports an
        // AdLoadEvent with networkAdId, or "" when networkAdId is empty.
        reportClick();
        EventReporter.report(context, new AdLoadEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, TextUtils.isEmpty(networkAdId) ? "" : networkAdId).withStyle(AdType.TYPE_INTERSTITIAL));
    }

    @Override
    public void onFirstImpression() {
        reportImpression();
        // handleImpression calls this once per ad; here networkAdId is passed as it is, even when
        // empty.
        EventReporter.report(context, new AdReadyEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, networkAdId).withStyle(AdType.TYPE_INTERSTITIAL));
    }

    @Override
    public String toString() {
        // Reads the clock through isExpired, so two calls can give different output.
        return sourceRequest.toString()
                + "\n getOfferClass = " + getOfferClass()
                + "\n getAdPositionId = " + getAdPositionId()
                + "\n getUnitId = " + getUnitId()
                + "\n isExpired = " + isExpired()
                + "\n getPlacementID = " + getPlacementId()
                + "\n isDisplayed = " + isImpressionReported()
                + "\n isAdLoaded = " + isReady();
    }

    private void reportImpression() {
        // A null or empty URL list sends nothing; otherwise the list goes to TrackingUrlSender
        // with the impression type.
        if (sourceRequest.impressionUrls != null) {
            List<String> list = sourceRequest.impressionUrls;
            if (list == null || list.isEmpty()) {
                return;
            }
            TrackingUrlSender.Companion.sendUrls(list, context, null, TrackingUrlSender.Companion.getImpressionType());
        }
    }

    private void reportClick() {
        // Works like reportImpression, using clickUrls and the click type.
        if (sourceRequest.clickUrls != null) {
            List<String> list = sourceRequest.clickUrls;
            if (list == null || list.isEmpty()) {
                return;
            }
            TrackingUrlSender.Companion.sendUrls(list, context, null, TrackingUrlSender.Companion.getClickType());
        }
    }
}
