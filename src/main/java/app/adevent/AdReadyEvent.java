/*
 * Builds a ready report from a loaded ad or from a bare request, timing it from the readyTime
 * stamped on the request. withStyle adds the ad type. report passes the bundle to EventRecorder
 * before sending it. The ad-based builder writes more keys than the request-only one: adpos id,
 * mediation id, offer id and stark_version_l.
 */
package app.adevent;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.AdType;
import org.galvalor.stark.openapi.SdkState;

import app.admodel.BaseAd;
import app.adtrace.EventRecorder;

public class AdReadyEvent extends BaseEvent {

    public AdReadyEvent() {
        super(67246453);
    }

    public AdReadyEvent(String placement) {
        super(placement, 67246453);
    }

    /**
     * Stamps readyTime on the request and logs readyElapsed() as take_l. A null ad leaves the event
     * unchanged.
     */
    public AdReadyEvent withAdData(BaseAd ad) {
        if (ad == null) {
            return this;
        }
        // The ad's sourceRequest must not be null; the stamp lands on the request object the ad
        // shares with its caller.
        ad.sourceRequest.readyTime = SystemClock.elapsedRealtime();
        String sessionId = ad.sourceRequest.sessionId;
        String adposId = ad.sourceRequest.adPositionId;
        String mediationId = ad.getMediationId();
        String placementId = ad.getPlacementId();
        int count = ad.sourceRequest.requestCount;
        long sourceTimeout = ad.sourceRequest.timeoutMillis;
        String sourceId2 = ad.getSourceId();
        // Depends on readyTime being stamped above; moving that line after this one would measure
        // against the old value.
        long takeTime = ad.sourceRequest.readyElapsed();
        String priority = String.valueOf(ad.sourceRequest.priority);
        long weight = ad.sourceRequest.weight;
        String bucketId = ad.sourceRequest.bucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("adpos_id_s", adposId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        // An empty placement id makes the mediation id serve as placement_id_s, with no separate
        // mediation_id_s.
        if (!TextUtils.isEmpty(placementId)) {
            params.putString("placement_id_s", placementId);
            params.putString("mediation_id_s", mediationId);
        } else {
            params.putString("placement_id_s", mediationId);
        }
        // The fallback reads the request's sourceId, not the ad's defaultSourceId used in
        // AdErrorEvent and AdLoadEvent. With both empty, the key is omitted.
        if (!TextUtils.isEmpty(sourceId2)) {
            params.putString("source_id_s", sourceId2);
        } else if (!TextUtils.isEmpty(ad.sourceRequest.sourceId)) {
            params.putString("source_id_s", ad.sourceRequest.sourceId);
        }
        // Copies the request's requestCount rather than a fixed 1.
        params.putInt("source_request_num_l", count);
        params.putLong("source_timeout_l", sourceTimeout);

        if (!TextUtils.isEmpty(ad.adId)) {
            params.putString("ad_id_s", ad.adId);
        }
        params.putLong("take_l", takeTime);
        // Written for any non-empty offer id, with no skipsOfferResource check.
        String offerId = ad.getOfferResourceId();
        if (!TextUtils.isEmpty(offerId)) {
            params.putString("offer_resource_id_s", offerId);
        }
        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    /**
     * Request-only variant; placement and source id are written as they are, even when empty.
     */
    public AdReadyEvent withRequest(AdSourceRequest ar, String adId) {
        if (ar == null) {
            return this;
        }
        ar.readyTime = SystemClock.elapsedRealtime();
        String sessionId = ar.sessionId;
        String placementId = ar.getAdPid();
        int count = ar.requestCount;
        long sourceTimeout = ar.timeoutMillis;
        // readyElapsed() is read after readyTime is set above.
        long takeTime = ar.readyElapsed();
        String sourceId = ar.sourceId;
        String priority = String.valueOf(ar.priority);
        long weight = ar.weight;
        String bucketId = ar.bucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        params.putString("placement_id_s", placementId);
        params.putString("source_id_s", sourceId);
        params.putInt("source_request_num_l", count);
        params.putLong("source_timeout_l", sourceTimeout);

        // The caller's adId is written only when it is non-empty.
        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }
        params.putLong("take_l", takeTime);
        return this;
    }

    public AdReadyEvent withStyle(AdType request) {
        params.putString("style_s", String.valueOf(request.typeId));
        return this;
    }

    @Override
    protected void beforeReport() {
        // Called from BaseEvent.report after the reporter check and before logEvent.
        EventRecorder.record(placement, params, 15);
    }

}
