/*
 * Builds the parameter bundle for an ad error report from a loaded ad and an error code. Callers
 * chain withError and, optionally, withTakeTime on one instance and then call report. Each
 * with-method writes into the shared params bundle, so a later call replaces any key an earlier
 * one set. On report, beforeReport hands the bundle to EventRecorder before BaseEvent sends it.
 */
package app.adevent;

import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.SdkState;

import app.admodel.BaseAd;
import app.adtrace.EventRecorder;

public class AdErrorEvent extends BaseEvent {

    public AdErrorEvent() {
        super(67246197);
    }

    public AdErrorEvent(String placement) {
        super(placement, 67246197);
    }

    /**
     * Only ad is null-checked. error and ad.sourceRequest.adType are dereferenced and must not be
     * null. No timestamp is written onto the request, and take_l is set only through withTakeTime.
     */
    public AdErrorEvent withError(BaseAd ad, AdErrorCode error) {
        if (ad == null) {
            return this;
        }
        String sessionId = ad.sourceRequest.sessionId;
        String adposId = ad.sourceRequest.adPositionId;
        String mediationId = ad.getMediationId();
        long sourceTimeout = ad.sourceRequest.timeoutMillis;
        String resultCode = error.code;
        String placementId = ad.getPlacementId();
        String sourceId2 = ad.getSourceId();
        String sourceId = ad.defaultSourceId;
        String adId = ad.adId;
        String priority = String.valueOf(ad.sourceRequest.priority);
        long weight = ad.sourceRequest.weight;

        params.putString("adpos_id_s", adposId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        // With a non-empty placement id, the mediation id gets its own key; otherwise the
        // mediation id is written as placement_id_s, so that key is filled either way. Example:
        // placementId "" and mediationId "m1" give placement_id_s = "m1" and no mediation_id_s.
        if (!TextUtils.isEmpty(placementId)) {
            params.putString("placement_id_s", placementId);
            params.putString("mediation_id_s", mediationId);
        } else {
            params.putString("placement_id_s", mediationId);
        }
        // getSourceId() is preferred over defaultSourceId; when both are null or empty,
        // source_id_s is not written at all.
        if (!TextUtils.isEmpty(sourceId2)) {
            params.putString("source_id_s", sourceId2);
        } else if (!TextUtils.isEmpty(sourceId)) {
            params.putString("source_id_s", sourceId);
        }
        // Fixed at 1 here, whereas AdFailEvent copies the request's requestCount.
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", sourceTimeout);
        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }
        params.putString("result_code_s", resultCode);
        params.putString("style_s", String.valueOf(ad.sourceRequest.adType.typeId));
        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    public AdErrorEvent withTakeTime(long takeTime) {
        params.putLong("take_l", takeTime);
        return this;
    }

    @Override
    protected void beforeReport() {
        // Runs inside BaseEvent.report, only once a reporter is initialised and before logEvent
        // sends the bundle.
        EventRecorder.record(placement, params, 15);
    }

}
