/*
 * Tests how AdLoadEvent, AdErrorEvent and AdFailEvent fill their Bundle params from a BaseAd built
 * around an AdSourceRequest. They check that the placement id comes from ad_pid in sourceData and
 * otherwise from the unit id. They check each builder's fallback order for the source id, and that
 * the load event's offer id depends on skipsOfferResource.
 */
package app.adevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.AdType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.admodel.BaseAd;

@RunWith(RobolectricTestRunner.class)
public class EventBuildersTest {

    /**
     * A null placementId gives sourceData "{}", with no ad_pid; skipsOffer feeds the anonymous
     * override of skipsOfferResource.
     */
    private static BaseAd ad(String placementId, String sourceId, String defaultSourceId, final boolean skipsOffer) {
        AdSourceRequest request = new AdSourceRequest();
        request.unitId = "unit-1";
        request.sourceData = placementId == null ? "{}" : "{\"ad_pid\":\"" + placementId + "\"}";
        request.sourceId = sourceId;
        request.adType = AdType.TYPE_NATIVE;
        BaseAd ad = new BaseAd() {
            @Override
            public boolean skipsOfferResource() {
                return skipsOffer;
            }
        };
        ad.sourceRequest = request;
        ad.defaultSourceId = defaultSourceId;
        ad.adId = "offer-9";
        return ad;
    }

    @Test
    public void placementIdWinsElseTheMediationIdStandsInForIt() {
        Bundle withPlacement = new AdLoadEvent().withAdData(ad("pid-1", null, null, false)).params;
        assertEquals("pid-1", withPlacement.getString("placement_id_s"));
        assertEquals("unit-1", withPlacement.getString("mediation_id_s"));

        Bundle without = new AdErrorEvent().withError(ad(null, null, null, false), AdErrorCode.NETWORK_TIMEOUT).params;
        // With no ad_pid, the unit id fills placement_id_s and mediation_id_s is left out.
        assertEquals("unit-1", without.getString("placement_id_s"));
        assertFalse(without.containsKey("mediation_id_s"));
    }

    @Test
    public void sourceIdOrderPerBuilder() {
        assertEquals("src", new AdLoadEvent().withAdData(ad("p", "src", "def", false)).params.getString("source_id_s"));
        // An empty sourceId falls back to defaultSourceId.
        assertEquals("def", new AdLoadEvent().withAdData(ad("p", "", "def", false)).params.getString("source_id_s"));
        // With both ids empty, the error event leaves the key out rather than writing an empty
        // value.
        assertFalse(new AdErrorEvent().withError(ad("p", "", "", false), AdErrorCode.NETWORK_TIMEOUT)
                .params.containsKey("source_id_s"));

        // The fail event takes the ad's source id first, then the request it is given.
        AdSourceRequest other = new AdSourceRequest();
        other.sourceId = "other";
        other.sourceData = "{}";
        assertEquals("src", new AdFailEvent().withAdAndRequest(ad("p", "src", null, false), other,
                AdErrorCode.NETWORK_TIMEOUT, null).params.getString("source_id_s"));
        // With a null source id on the ad, the id comes from the request passed in.
        assertEquals("other", new AdFailEvent().withAdAndRequest(ad("p", null, null, false), other,
                AdErrorCode.NETWORK_TIMEOUT, null).params.getString("source_id_s"));
    }

    @Test
    public void loadEventOfferIdUnlessTheAdSkipsIt() {
        assertEquals("offer-9", new AdLoadEvent().withOffer(ad("p", null, null, false)).params.getString("offer_resource_id_s"));
        // When skipsOfferResource is true, the adId is not written at all.
        assertFalse(new AdLoadEvent().withOffer(ad("p", null, null, true)).params.containsKey("offer_resource_id_s"));
    }
}
