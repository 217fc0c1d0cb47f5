/*
 * Builds failure reports for an ad source request, either from a loaded ad together with its
 * request or from the request alone. recordStart stamps the request's startTime. Each builder
 * stamps failTime on the same request object and reads failElapsed() for take_l. withFillCount and
 * withStyle add optional keys to the shared params bundle. report passes the bundle to
 * EventRecorder before sending it.
 */
package app.adevent;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.AdType;
import org.galvalor.stark.openapi.SdkState;

import app.admodel.BaseAd;
import app.adtrace.EventRecorder;

public class AdFailEvent extends BaseEvent {

    public AdFailEvent() {
        super(67246709);
    }

    public AdFailEvent(String placement) {
        super(placement, 67246709);
    }

    /**
     * Stamps startTime on the request. ar must not be null.
     */
    public static void recordStart(AdSourceRequest ar) {
        // elapsedRealtime is a monotonic clock counted since boot, so the stamp is unaffected by
        // wall-clock changes and can only be compared with other elapsedRealtime values.
        ar.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Needs both ad and request, and either one being null leaves the event unchanged. error must
     * not be null. failTime is stamped before failElapsed() is read for take_l.
     */
    public AdFailEvent withAdAndRequest(BaseAd ad, AdSourceRequest ar, AdErrorCode error, String message) {
        if (ar == null || ad == null) {
            return this;
        }
        // This changes the caller's request object, so anything else holding ar sees the new
        // failTime even if this event is never reported.
        ar.failTime = SystemClock.elapsedRealtime();
        String sessionId = ar.sessionId;
        // The adpos id comes from the request passed in, not from ad.l.
        String adposId = ar.adPositionId;
        String mediationId = ad.getMediationId();
        String placementId = ad.getPlacementId();
        String sourceId2 = ar.sourceId;
        String sourceId = ad.getSourceId();
        int count = ar.requestCount;
        long sourceTimeout = ar.timeoutMillis;
        long takeTime = ar.failElapsed();
        String resultCode = error.code;
        String priority = String.valueOf(ar.priority);
        long weight = ar.weight;
        String bucketId = ar.bucketId;
        // An empty or null bucket id leaves bucket_id_s out rather than writing an empty value.
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("adpos_id_s", adposId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        // If the ad has no placement id, the mediation id is written as placement_id_s and no
        // mediation_id_s key is added.
        if (!TextUtils.isEmpty(placementId)) {
            params.putString("placement_id_s", placementId);
            params.putString("mediation_id_s", mediationId);
        } else {
            params.putString("placement_id_s", mediationId);
        }
        // The ad's getSourceId() is preferred over the request's sourceId; if neither is
        // non-empty, source_id_s is absent.
        if (!TextUtils.isEmpty(sourceId)) {
            params.putString("source_id_s", sourceId);
        } else if (!TextUtils.isEmpty(sourceId2)) {
            params.putString("source_id_s", sourceId2);
        }
        // Copies the request's own requestCount, unlike the ad-based builders in AdErrorEvent and
        // AdLoadEvent, which write a fixed 1.
        params.putInt("source_request_num_l", count);
        params.putLong("source_timeout_l", sourceTimeout);

        // message is optional; null or empty skips result_info_s.
        if (!TextUtils.isEmpty(message)) {
            params.putString("result_info_s", message);
        }
        params.putString("result_code_s", resultCode);
        params.putLong("take_l", takeTime);
        // The offer key is written whenever the ad has a non-empty offer id. There is no
        // skipsOfferResource check here, unlike AdLoadEvent.withOffer.
        String offerId = ad.getOfferResourceId();
        if (!TextUtils.isEmpty(offerId)) {
            params.putString("offer_resource_id_s", offerId);
        }
        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    /**
     * Request-only variant. The placement comes from getAdPid(), and source_id_s is put even when
     * sourceId is empty.
     */
    public AdFailEvent withRequestResult(AdSourceRequest ar, AdErrorCode error, String message) {
        if (ar == null) {
            return this;
        }
        ar.failTime = SystemClock.elapsedRealtime();
        String sessionId = ar.sessionId;
        String placementId = ar.getAdPid();
        String sourceId = ar.sourceId;
        int count = ar.requestCount;
        long sourceTimeout = ar.timeoutMillis;
        long takeTime = ar.failElapsed();
        // error is dereferenced only after failTime was stamped above, so a null error throws with
        // the request already modified.
        String resultCode = error.code;
        String priority = String.valueOf(ar.priority);
        long weight = ar.weight;
        String bucketId = ar.bucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        // No ad is available on this path, so the bundle has no adpos_id_s, mediation_id_s,
        // offer_resource_id_s or stark_version_l.
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        params.putString("placement_id_s", placementId);
        params.putString("source_id_s", sourceId);
        params.putInt("source_request_num_l", count);
        params.putLong("source_timeout_l", sourceTimeout);
        if (!TextUtils.isEmpty(message)) {
            params.putString("result_info_s", message);
        }
        params.putString("result_code_s", resultCode);
        params.putLong("take_l", takeTime);
        return this;
    }

    /**
     * Independent of the request builders; calling it again keeps only the last count.
     */
    public AdFailEvent withFillCount(int count) {
        params.putInt("fill_count_l", count);
        return this;
    }

    /**
     * request must not be null; its typeId is stored as a decimal string.
     */
    public AdFailEvent withStyle(AdType request) {
        params.putString("style_s", String.valueOf(request.typeId));
        return this;
    }

    @Override
    protected void beforeReport() {
        // Called from BaseEvent.report after the reporter check and before logEvent.
        EventRecorder.record(placement, params, 5);
    }

}
