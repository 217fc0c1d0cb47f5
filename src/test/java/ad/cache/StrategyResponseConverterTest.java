/*
 * Robolectric tests of StrategyResponseConverter.parseStrategyResult, which turns a
 * strategy-server JSON body into an AdResponse keyed by the requested position ids. The first test
 * drives one body through a filled position, a closed one, an empty one and a missing one. The
 * second covers a failed result, a bare result, and unparseable or empty text.
 */
package ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import ad.model.AdInfo;
import ad.model.AdResponse;
import ad.model.AdSlot;

import org.galvalor.stark.openapi.AdType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyResponseConverterTest {

    /**
     * Lenient JSON with unquoted keys and single quotes. P1 has three echelons: the first is
     * empty, the second holds one full entry and two rejected ones, and the third holds one own
     * offer whose cData and items are JSON strings.
     */
    static final String BODY = "{result:1, code:0, msg:'', logId:'L', data:{requestId:'S',"
            + " P1:{interval:30, adorder:[[], ["
            + "  {adId:'a', stype:'2', cName:'x.FooInterstitial', cData:{ad_pid:'p1', ad_type:3}, cost:'5',"
            + "   clickTrack:['c1'], viewTrack:['v1'], eTrack:['e1'], bucketId:'b', clickUrl:'cu', deepLink:'dl',"
            + "   downloadUrl:'du', pkgname:'pk', contentType:'ct', expireTime:60},"
            + "  {adId:'', stype:'2', cName:'x.Bar', cData:'{}'},"
            + "  {adId:'c', stype:'2', cData:{ad_pid:'p'}}], ["
            + "  {adId:'o', stype:'1', cName:'x.Ignored', cData:'{\"ad_pid\":\"op\"}',"
            + "   res:[{id:7, label:'L', desc:'D', icon:'I', cta:'C', adchoice:'A',"
            + "    items:'[{\"type\":\"0\",\"itmeId\":1,\"content\":\"u\"}]'}]}]]},"
            + " P2:{resCode:'3006', resMsg:'closed', interval:5}, P3:{adorder:[]}}}";

    static AdResponse parse(String body, String... ids) {
        // Always passes "3" as the result type and unwraps body, so an answer the converter cannot
        // read comes back as null.
        return StrategyResponseConverter.parseStrategyResult(Arrays.asList(ids), body, "3").body;
    }

    @Test
    public void positions_parse_into_echelons_of_sources() {
        AdResponse response = parse(BODY, "P1", "P2", "P3", "P4");
        assertFalse(response.isError());
        // Keys keep the order of the requested ids, and P4, which is absent from data, still
        // appears, with a null slot.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4"), Arrays.asList(response.getAds().keySet().toArray()));
        assertNull(response.getAds().get("P4"));

        AdSlot slot = response.getAds().get("P1");
        assertNull(slot.error);
        assertEquals("S", slot.getUnitId());
        assertEquals("3", slot.getResultType());
        // An interval of 30 seconds is stored as 30000 milliseconds.
        assertEquals(30000, slot.getValidDuration());
        // The empty first echelon is skipped; rejected entries stay as nulls.
        assertEquals(2, slot.getAdGroups().size());
        List<AdInfo> first = slot.getAdGroups().get(0);
        assertEquals(3, first.size());
        // The entry with an empty adId and the one with no cName are kept as null placeholders at
        // their indexes.
        assertNull(first.get(1));
        assertNull(first.get(2));

        AdInfo a = first.get(0);
        // These assertions pin the getter mapping as it stands: adId is read back through
        // getAdChoice, and bucketId through getAdId.
        assertEquals("a", a.getAdChoice());
        assertEquals("b", a.getAdId());
        // Weight follows the echelon's index in adorder, counting the skipped empty one, so this
        // entry gets 2 and the offer gets 3, not their indexes in getAdGroups.
        assertEquals(2, a.getWeight());
        assertEquals(1, a.getShowCount());
        assertEquals(5, a.getLoadCount());
        // cost '5' becomes a load count of 5, and expireTime 60 becomes 60000 ms, the same
        // seconds-to-milliseconds step as interval.
        assertEquals(60000, a.getCacheDuration());
        assertEquals("2", a.getStatus());
        // Only the part of cName after the last dot is kept.
        assertEquals("FooInterstitial", a.getSimpleName());
        assertEquals("p1", a.getPlacementId());
        // ad_type wins over the class name.
        assertEquals(AdType.TYPE_REWARD, a.getFormatType());
        assertEquals(Arrays.asList("c1"), a.getClickUrls());
        assertEquals(Arrays.asList("v1"), a.getImpressionUrls());
        assertEquals(Arrays.asList("e1"), a.getReportUrls());
        // Checks where clickUrl, deepLink, downloadUrl, pkgname, contentType and the result type
        // land, joined with "|" so one comparison covers all six.
        assertEquals("cu|dl|du|pk|ct|3", a.getDescription() + "|" + a.getIconUrl() + "|" + a.getTitle() + "|"
                + a.getCtaText() + "|" + a.getImageUrl() + "|" + a.getLayoutType());

        // Source type 1 is the own offer adapter, whatever cName says.
        AdInfo offer = slot.getAdGroups().get(1).get(0);
        // Replaces x.Ignored from the entry's cName.
        assertEquals("org.galvalor.stark.athena.adapter.AthenaNative", offer.getClassName());
        assertEquals(3, offer.getWeight());
        assertEquals(AdType.TYPE_NATIVE, offer.getFormatType());
        assertTrue(offer.isUsable());
        assertEquals("L", offer.getCreatives().get(0).getLabel());
        // The items string is parsed as well; with a single item, pickRandomUrl can only return
        // that item's content.
        assertEquals("u", offer.getCreatives().get(0).pickRandomUrl());

        AdSlot closed = response.getAds().get("P2");
        assertEquals("3006", closed.error.code);
        assertEquals("closed", closed.error.message);
        // A position carrying resCode keeps its interval as a valid duration but gets no ad
        // groups.
        assertEquals(5000, closed.getValidDuration());
        assertNull(closed.getAdGroups());
        // A position with an empty adorder gets error code 3202 rather than a null slot.
        assertEquals("3202", response.getAds().get("P3").error.code);
    }

    @Test
    public void failed_or_unreadable_answers() {
        AdResponse failed = parse("{result:0, code:3002, msg:'no app', data:{P1:{}}}", "P1");
        assertTrue(failed.isError());
        // On result 0 the top-level code is returned through getTotalCount, and no positions are
        // read even though data has P1.
        assertEquals(3002, failed.getTotalCount());
        assertEquals("no app", failed.getMessage());
        assertNull(failed.getAds());

        // result 1 with no data still lists every requested id.
        assertTrue(parse("{result:1}", "P1").getAds().containsKey("P1"));
        // Unparseable text and an empty body both give a null body.
        assertNull(parse("not json", "P1"));
        assertNull(parse("", "P1"));
    }
}
