/*
 * Runs one load of a unit at a time. load builds a new AdRequestConfig and fetches the position's
 * AdSlot from AdRequestManager on a background thread. onStrategy then runs on the UI thread and
 * either fails at once or hands the slot's ad groups to an AdLoaderFactory from createLoader. The
 * config object is the identity of the load: running points at the current one, and any callback
 * that finds a different object there is dropped, which is how cancel silences an older load. Each
 * outcome is reported as a UnitEvent and passed to the listener, and the strategy result is also
 * reported as a ConfigEvent.
 */
package app.ads.wrapper;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import ad.model.AdSlot;
import app.adevent.ConfigEvent;
import app.adevent.UnitEvent;
import app.config.ConfigFacade;
import app.creator.AdCreator;
import app.report.EventReporter;
import app.request.AdRequestManager;
import app.request.RequestInfoFactory;
import bolts.Continuation;
import bolts.Task;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;
import org.galvalor.stark.openapi.AdType;

/**
 * Loads one unit: asks AdRequestManager for the strategy of the position, loads its sources
 * through the factory that the subclass creates, and hands the ad it makes to the listener. The
 * strategy is asked for in the background; everything else runs on the main thread.
 */
public abstract class BaseAdLoader<Ad, Request> {

    public interface Listener<Ad> {
        void onAdFail(AdErrorCode code);

        void onAdLoaded(Ad ad);
    }

    protected Context context;
    protected String adSlot;
    protected String placementId;
    protected Request request;
    protected Listener<Ad> listener;

    /**
     * The config of the latest load, read by reportError; running points at the same object until
     * cancel clears it.
     */
    private AdRequestConfig config;
    private AdRequestConfig running;
    private AdLoaderFactory<Request> factory;
    /**
     * True from load until the load fills, fails or is cancelled.
     */
    private boolean busy;
    /**
     * Counts every load started; for example, the third load sends requestCount 3.
     */
    private int loadCount;
    private long startTime;

    public BaseAdLoader(Context context, String adSlot, String placementId, Request request) {
        this.context = context;
        this.adSlot = adSlot;
        this.placementId = placementId;
        this.request = request;
    }

    public abstract AdType getAdType();

    public abstract AdLoaderFactory<Request> createLoader(Context context, Request request, AdRequestConfig config);

    public abstract Ad createAd(BaseStaticAdsWrapper baseStaticAdsWrapper);

    public abstract void fillConfig(AdRequestConfig config);

    public void setListener(Listener<Ad> listener) {
        this.listener = listener;
    }

    /**
     * No new load starts while one is running.
     */
    public void load() {
        // A call made while busy is ignored without a callback, so the listener hears only about
        // the load already running.
        if (isBusy()) {
            return;
        }
        busy = true;
        startTime = SystemClock.elapsedRealtime();
        // A new object each time, so comparing it by reference with running tells loads apart.
        final AdRequestConfig config = new AdRequestConfig();
        config.adPositionId = placementId;
        config.unitId = adSlot;
        config.sessionId = RequestInfoFactory.generateRequestId();
        config.requestCount = ++loadCount;
        config.requestType = getAdType().typeId;
        config.timeoutMillis = ConfigFacade.getSourceMillis(placementId);
        config.bestWaitingMillis = ConfigFacade.getAdShowTimeoutMs();
        // Subclasses fill their fields after the common ones, so they can override any of them,
        // including extra, which the background request reads.
        fillConfig(config);
        this.config = config;
        running = config;
        // If requestAd throws, the faulted task's getResult is null, so onStrategy fails the load
        // with UPDATE_STRATEGY_FAIL.
        Task.call(new Callable<AdSlot>() {
            @Override
            public AdSlot call() {
                return AdRequestManager.getInstance().requestAd(context, placementId, config.extra);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<AdSlot, Void>() {
            @Override
            public Void then(Task<AdSlot> task) {
                onStrategy(config, task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void onStrategy(final AdRequestConfig config, AdSlot slot) {
        // A cancel, or a newer load, leaves this strategy unused.
        if (config != running) {
            return;
        }
        if (slot == null) {
            finish(AdErrorCode.UPDATE_STRATEGY_FAIL);
            return;
        }
        config.strategyType = slot.getResultType();
        // The slot's own error takes precedence. Without one, NETWORK_NO_FILL is the failure for a
        // slot with no ready ad, and also the code the factory falls back to when it has no
        // sources.
        AdErrorCode error = slot.error != null ? slot.error.toAdErrorCode() : AdErrorCode.NETWORK_NO_FILL;
        // The config event records success whenever a ready ad exists, even if slot.error is set;
        // configResultCode carries that error separately.
        reportConfig(config, slot, slot.hasReadyAd() ? AdErrorCode.RESULT_0K : error);
        if (!slot.hasReadyAd()) {
            finish(error);
            return;
        }
        // Kept so that cancel can stop the factory's chain.
        factory = createLoader(context, request, config);
        factory.load(slot.getAdGroups(), error, new AdCreator.Callback<BaseStaticAdsWrapper>() {
            @Override
            public void onLoaded(BaseStaticAdsWrapper ad) {
                if (config != running) {
                    return;
                }
                // busy is cleared before dispatch, so the listener may call load again from
                // onAdLoaded.
                busy = false;
                dispatchAd(createAd(ad));
            }

            @Override
            public void onFailed(AdErrorCode code) {
                if (config != running) {
                    return;
                }
                finish(code);
            }
        });
    }

    /**
     * Every failure path ends here; busy is cleared first, so the listener may start a new load
     * from onAdFail.
     */
    private void finish(AdErrorCode code) {
        busy = false;
        reportError(code);
        if (listener != null) {
            listener.onAdFail(code);
        }
    }

    protected void dispatchAd(Ad ad) {
        reportError(AdErrorCode.RESULT_0K);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Stops the running load; its listener hears nothing more from it.
     */
    public void cancel() {
        // Clearing running makes pending strategy and factory callbacks of this load drop out; no
        // failure is reported or passed to the listener.
        busy = false;
        running = null;
        if (factory != null) {
            factory.cancel();
            factory = null;
        }
    }

    /**
     * Reports the strategy the unit got, with the time it took.
     */
    private void reportConfig(AdRequestConfig config, AdSlot slot, AdErrorCode code) {
        ConfigEvent.Params p = new ConfigEvent.Params();
        p.sessionId = config.sessionId;
        p.unitId = config.unitId;
        p.adposId = config.adPositionId;
        p.strategyType = config.strategyType;
        // Time from the start of load to the arrival of the strategy.
        p.takeTime = SystemClock.elapsedRealtime() - startTime;
        p.resultCode = code.code;
        p.configResultCode = slot.error != null ? slot.error.code : AdErrorCode.RESULT_0K.code;
        EventReporter.report(context, new ConfigEvent().withParams(p));
    }

    /**
     * Reports the result of the unit, from the start of the load.
     */
    protected void reportError(AdErrorCode code) {
        // On the guarded paths this.config is the load's own config. The take time counts from the
        // start of load; for example, a fill 1200 ms after load reports 1200.
        EventReporter.report(context, new UnitEvent().withUnit(config)
                .withTakeTime(SystemClock.elapsedRealtime() - startTime).withResult(code));
    }
}
