/*
 * Builds a load report from either a loaded ad or a bare request, timing it from the clickTime
 * stamped on the request. withOffer and withStyle add optional keys. Unlike the other events, it
 * sends with logEventThenFlush instead of the base logEvent. After sending, it notifies
 * LoadEventRecorder for its placement. Because report runs beforeReport, logEvent and afterReport
 * in that order, EventRecorder sees the bundle before it is sent and LoadEventRecorder only
 * afterwards.
 */
package app.adevent;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.AdType;
import org.galvalor.stark.openapi.SdkState;

import app.admodel.BaseAd;
import app.adtrace.EventRecorder;
import app.adtrace.LoadEventRecorder;

public class AdLoadEvent extends BaseEvent {

    public AdLoadEvent() {
        super(67245685);
    }

    public AdLoadEvent(String placement) {
        super(placement, 67245685);
    }

    /**
     * A null ad leaves the event unchanged. A non-null ad must have a non-null sourceRequest,
     * which is read below without a check.
     */
    public AdLoadEvent withAdData(BaseAd ad) {
        if (ad == null) {
            return this;
        }
        // Stamps clickTime on the shared request while the event is being built, whether or not
        // report is called later.
        ad.sourceRequest.clickTime = SystemClock.elapsedRealtime();
        String sessionId = ad.sourceRequest.sessionId;
        String adposId = ad.sourceRequest.adPositionId;
        String mediationId = ad.getMediationId();
        long sourceTimeout = ad.sourceRequest.timeoutMillis;
        String placementId = ad.getPlacementId();
        String sourceId = ad.defaultSourceId;
        String sourceId2 = ad.getSourceId();
        // clickElapsed() is read after clickTime is set above, so that stamp must stay before this
        // line.
        long takeTime = ad.sourceRequest.clickElapsed();
        String priority = String.valueOf(ad.sourceRequest.priority);
        long weight = ad.sourceRequest.weight;

        params.putString("adpos_id_s", adposId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        String bucketId = ad.sourceRequest.bucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }

        params.putString("session_id_s", sessionId);
        // An empty placement id makes the mediation id serve as placement_id_s, with no separate
        // mediation_id_s.
        if (!TextUtils.isEmpty(placementId)) {
            params.putString("placement_id_s", placementId);
            params.putString("mediation_id_s", mediationId);
        } else {
            params.putString("placement_id_s", mediationId);
        }
        // getSourceId() is preferred over defaultSourceId; when both are empty, no source_id_s is
        // written.
        if (!TextUtils.isEmpty(sourceId2)) {
            params.putString("source_id_s", sourceId2);
        } else if (!TextUtils.isEmpty(sourceId)) {
            params.putString("source_id_s", sourceId);
        }
        // Both load builders write 1 here rather than the request's requestCount.
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", sourceTimeout);
        if (!TextUtils.isEmpty(ad.adId)) {
            params.putString("ad_id_s", ad.adId);
        }
        params.putLong("take_l", takeTime);
        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    public AdLoadEvent withRequest(AdSourceRequest ar, String adId) {
        if (ar == null) {
            return this;
        }
        // Same stamping as withAdData, but on the request passed in. Placement and source id come
        // straight from the request with no fallback, and no adpos_id_s or stark_version_l is
        // written.
        ar.clickTime = SystemClock.elapsedRealtime();
        String sessionId = ar.sessionId;
        String placementId = ar.getAdPid();
        long sourceTimeout = ar.timeoutMillis;
        String sourceId = ar.sourceId;
        long takeTime = ar.clickElapsed();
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
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", sourceTimeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }
        params.putLong("take_l", takeTime);
        return this;
    }

    public AdLoadEvent withOffer(BaseAd ad) {
        // An ad whose skipsOfferResource() returns true adds nothing. Otherwise the key is written
        // only for a non-empty offer id.
        if (ad == null || ad.skipsOfferResource()) {
            return this;
        }
        String offerId = ad.getOfferResourceId();
        if (!TextUtils.isEmpty(offerId)) {
            params.putString("offer_resource_id_s", offerId);
        }
        return this;
    }

    public AdLoadEvent withStyle(AdType request) {
        params.putString("style_s", String.valueOf(request.typeId));
        return this;
    }

    @Override
    protected void logEvent(Context context) {
        // Replaces the base send, passing the same eventId and params to logEventThenFlush.
        StarkEventsReporter.logEventThenFlush(context, eventId, params);
    }

    @Override
    protected void beforeReport() {
        EventRecorder.record(placement, params, 25);
    }

    @Override
    protected void afterReport() {
        // Runs only after logEvent returns, and only when report got past the reporter check.
        LoadEventRecorder.onReported(placement);
    }

}
