package app.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.adevent.AdFailEvent;
import app.cache.AdCache;
import app.report.EventReporter;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;
import org.galvalor.stark.openapi.AdType;

/**
 * Loads one banner or native ad of a network, with a time-out, and wraps what loads in the
 * network's BannerAdBase. A result that comes after the time-out is kept in AdCache.
 */
public abstract class BaseBannerAd<T> {
    private boolean timedOut;
    public String placementId;
    public BannerAdListener loadListener;
    protected BannerAdRequest request;
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public Context context;

    public abstract void startLoading();

    public abstract void release();

    public void prepare() {
    }

    public abstract boolean canRetry(AdErrorCode code);

    public abstract BannerAdBase<T> wrapAd(T result);

    public BaseBannerAd(Context context, BannerAdRequest adRequest, BannerAdListener listener) {
        this.context = context;
        request = adRequest;
        loadListener = listener;
    }

    public BannerAdRequest getRequest() {
        return request;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The URL to open for uri; a network whose links need rewriting overrides it.
     */
    public String resolveUrl(String uri) {
        return uri;
    }

    public void load() {
        placementId = request.getPlacementId();
        // A missing placement id fails at once, before any timeout is armed.
        if (TextUtils.isEmpty(placementId)) {
            onError(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        prepare();
        // Armed before startLoading, so a result given from inside startLoading still cancels it.
        scheduleTimeout();
        AdFailEvent.recordStart(request);
        startLoading();
    }

    public void onLoaded(T object) {
        timeoutHandler.removeCallbacksAndMessages(null);
        // Expiry is counted from the moment the load succeeds.
        request.loadedTime = System.currentTimeMillis();
        BannerAdBase<T> ad = wrapAd(object);
        ad.configureView(object);
        reportResult(AdErrorCode.RESULT_0K, 1);
        if (!timedOut && loadListener != null) {
            loadListener.onAdLoaded(ad);
            loadListener = null;
        } else {
            // Nobody waits for this ad any more, so it is kept for the next request.
            BaseStaticAdsWrapper wrapper = new BaseStaticAdsWrapper();
            wrapper.setBannerAd(ad);
            AdCache.getInstance().putAd(request.adPositionId, placementId, wrapper);
        }
    }

    /**
     * Every error is reported; the listener hears only one that is not retried.
     */
    public void onError(AdErrorCode errorCode) {
        notifyFailure(errorCode);
        reportResult(errorCode, 0);
    }

    /**
     * Stops the load; the listener is not told.
     */
    public void destroy() {
        timeoutHandler.removeCallbacksAndMessages(null);
        release();
    }

    private void notifyFailure(AdErrorCode errorCode) {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (!canRetry(errorCode) && loadListener != null) {
            loadListener.onAdFail(errorCode);
            loadListener = null;
        }
    }

    private void scheduleTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before notifying, so a late success is cached and reported as a time-out.
                timedOut = true;
                notifyFailure(AdErrorCode.NETWORK_TIMEOUT);
            }
        }, request.timeoutMillis);
    }

    // After a time-out the real code is reported alongside NETWORK_TIMEOUT.
    private void reportResult(AdErrorCode code, int fillCount) {
        String message = null;
        if (timedOut) {
            message = code.code;
            code = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventReporter.report(context, new AdFailEvent(request.getEventPlacementId()).withRequestResult(request, code, message)
                .withFillCount(fillCount).withStyle(request.adType != null ? request.adType : AdType.TYPE_NATIVE));
    }
}
