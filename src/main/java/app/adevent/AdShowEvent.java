/*
 * Builds a show report from an ad source request. withRequest stamps showTime on the request and
 * copies its identifiers, count, timeout and elapsed time into params. withStyle adds the ad type,
 * and report passes the bundle to EventRecorder before sending it.
 */
package app.adevent;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.AdType;

import app.adtrace.EventRecorder;

public class AdShowEvent extends BaseEvent {

    public AdShowEvent() {
        super(84039541);
    }

    public AdShowEvent(String placement) {
        super(placement, 84039541);
    }

    /**
     * Stamps showTime on the request and logs showElapsed() as take_l. A null request leaves the
     * event unchanged.
     */
    public AdShowEvent withRequest(AdSourceRequest ar, String adId) {
        if (ar == null) {
            return this;
        }
        // Changes the caller's request object even if the event is never reported.
        ar.showTime = SystemClock.elapsedRealtime();
        String sessionId = ar.sessionId;
        String placementId = ar.getAdPid();
        int count = ar.requestCount;
        long sourceTimeout = ar.timeoutMillis;
        // Read after showTime is set above, so that order must be kept.
        long takeTime = ar.showElapsed();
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
        // The placement and source id are written as they are, even when empty.
        params.putString("placement_id_s", placementId);
        params.putString("source_id_s", sourceId);
        params.putInt("source_request_num_l", count);
        params.putLong("source_timeout_l", sourceTimeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }
        params.putLong("take_l", takeTime);
        return this;
    }

    /**
     * request must not be null.
     */
    public AdShowEvent withStyle(AdType request) {
        params.putString("style_s", String.valueOf(request.typeId));
        return this;
    }

    @Override
    protected void beforeReport() {
        EventRecorder.record(placement, params, 15);
    }

}
