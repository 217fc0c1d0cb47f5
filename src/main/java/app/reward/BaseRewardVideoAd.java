package app.reward;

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
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.AdType;

/**
 * Base of the adapters' reward videos, as BaseInterstitialAd is of their interstitials: load with
 * a time-out, fill and fail events, expiry, and the show events told to the listener.
 */
public abstract class BaseRewardVideoAd<T> extends org.galvalor.stark.core.BaseStaticAd implements RewardCallback {
    private boolean timedOut;
    private boolean cancelled;
    private boolean impressionReported;
    private boolean clickReported;
    public String placementId;
    public RewardAdListener loadListener;
    protected RewardVideoEventListener listener;
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public Context context;

    public abstract void doLoad();

    public abstract void releaseResources();

    public void prepareRequest() {
    }

    public abstract boolean isRetryable(AdErrorCode code);

    public abstract BaseRewardVideoAd<T> wrapResult(T result);

    public abstract boolean isReady();

    public abstract void show();

    public BaseRewardVideoAd(Context context, RewardAdRequest adRequest,
                             RewardAdListener rewardAdListener) {
        this.context = context;
        sourceRequest = adRequest;
        loadListener = rewardAdListener;
        expiredMillis = sourceRequest.expiredMillis;
        loadedTime = sourceRequest.loadedTime;
        loadCount = sourceRequest.loadCount;
        simpleName = sourceRequest.simpleName;
        sourceId = sourceRequest.sourceId;
        sessionId = sourceRequest.sessionId;
    }

    public void setListener(RewardVideoEventListener listener) {
        this.listener = listener;
    }

    public boolean isImpressionReported() {
        return impressionReported;
    }

    /**
     * The ad is usable only while it is loaded, not cancelled and still inside its expiry window.
     */
    @Override
    public boolean isUsable() {
        return isReady() && !cancelled && !isExpired();
    }

    public void load() {
        placementId = extractPlacementId(sourceRequest.sourceData);
        // A missing or unparsable placement id fails at once, before any timeout is armed.
        if (TextUtils.isEmpty(placementId)) {
            onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        prepareRequest();
        // Armed before doLoad, so a result delivered from inside doLoad still cancels it.
        scheduleTimeout();
        AdFailEvent.recordStart(sourceRequest);
        doLoad();
    }

    public void onLoaded(T object) {
        timeoutHandler.removeCallbacksAndMessages(null);
        // Expiry is counted from the moment the load succeeds.
        sourceRequest.loadedTime = System.currentTimeMillis();
        loadedTime = sourceRequest.loadedTime;
        BaseRewardVideoAd<T> ad = wrapResult(object);
        reportResult(AdErrorCode.RESULT_0K, 1);
        if (!timedOut && loadListener != null) {
            loadListener.onAdLoaded(ad);
            loadListener = null;
        } else {
            // Nobody waits for this ad any more, so it is cached for later use.
            BaseStaticAdsWrapper wrapper = new BaseStaticAdsWrapper();
            wrapper.setStaticAd(ad);
            AdCache.getInstance().putAd(sourceRequest.adPositionId, ad.getPlacementId(), wrapper);
        }
    }

    /**
     * Every error is reported as a fail event; only a code that is not retryable ends the load.
     */
    public void onError(AdErrorCode errorCode) {
        notifyFailure(errorCode);
        reportResult(errorCode, 0);
    }

    private void notifyFailure(AdErrorCode errorCode) {
        timeoutHandler.removeCallbacksAndMessages(null);
        // A retryable code keeps the listener for a later result.
        if (!isRetryable(errorCode) && loadListener != null) {
            loadListener.onAdFail(errorCode);
            loadListener = null;
        }
    }

    public void cancel() {
        // The listener is not told. From now on, isUsable() returns false even if the ad is ready.
        cancelled = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    private void scheduleTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before telling, so a late fill is cached and reported as NETWORK_TIMEOUT.
                timedOut = true;
                notifyFailure(AdErrorCode.NETWORK_TIMEOUT);
            }
        }, sourceRequest.timeoutMillis);
    }

    public String extractPlacementId(String adUnitId) {
        try {
            return new JSONObject(adUnitId).optString("ad_pid");
        } catch (Exception e) {
            return "";
        }
    }

    public String getPlacementId() {
        return placementId;
    }

    // After a timeout the real code is reported alongside NETWORK_TIMEOUT.
    private void reportResult(AdErrorCode adErrorCode, int fillCount) {
        String realCode = null;
        AdErrorCode code = adErrorCode;
        if (timedOut) {
            realCode = code.code;
            code = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventReporter.report(context, new AdFailEvent(sourceRequest.getEventPlacementId()).withRequestResult(sourceRequest, code, realCode)
                .withFillCount(fillCount).withStyle(AdType.TYPE_REWARD));
    }

    /**
     * Expired when more than expiredMillis have passed since loadedTime, or when the clock reads
     * earlier than loadedTime.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        return now - loadedTime > expiredMillis || now < loadedTime;
    }

    public void handleImpression() {
        if (!impressionReported) {
            impressionReported = true;
            sendUrls(sourceRequest.impressionUrls, TrackingUrlSender.Companion.getImpressionType());
            EventReporter.report(context, new AdReadyEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, networkAdId).withStyle(AdType.TYPE_REWARD));
        }
        if (listener != null) {
            listener.onAdImpressed();
        }
    }

    public void handleClick() {
        if (!clickReported) {
            clickReported = true;
            sendUrls(sourceRequest.clickUrls, TrackingUrlSender.Companion.getClickType());
            EventReporter.report(context, new AdLoadEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, TextUtils.isEmpty(networkAdId) ? "" : networkAdId).withStyle(AdType.TYPE_REWARD));
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onRewarded(RewardTerm rewardTerm) {
        if (listener != null) {
            listener.onRewarded(rewardTerm);
        }
    }

    public void handleClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void sendUrls(List<String> urls, String type) {
        if (urls != null && !urls.isEmpty()) {
            TrackingUrlSender.Companion.sendUrls(urls, context, null, type);
        }
    }
}
