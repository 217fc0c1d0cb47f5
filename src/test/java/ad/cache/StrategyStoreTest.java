/*
 * Checks that ad strategies parsed by StrategyResponseConverterTest.parse come back unchanged
 * after a round trip through StrategyStore's SQLite storage. The first test saves two positions,
 * one with two echelons and one carrying only an error, and compares a text dump of every field
 * taken before saving with one taken after loading. It then covers the offers-only read,
 * clearResult, overwriting a position, and saving in update mode. The second test saves
 * StrategyResponseConverterTest.BODY and checks which entries are stored. The choices and describe
 * helpers flatten slots into strings, so whole structures compare with one equality check.
 */
package ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.model.AdInfo;
import ad.model.AdSlot;

import app.ads.wrapper.TestNativeNetwork;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrategyStoreTest {

    /**
     * Lenient JSON with unquoted keys and single quotes. Q1 has two echelons: the first holds two
     * sources with stype '2', and the second holds one entry with stype '1' whose cData and items
     * are strings that contain JSON. Q2 carries only resCode, resMsg and interval.
     */
    private static final String BODY = "{result:1, code:0, data:{requestId:'S',"
            + " Q1:{interval:30, adorder:[["
            + "  {adId:'a', stype:'2', cName:'x.FooNative', cData:{ad_pid:'p1', ad_type:0}, cost:'5',"
            + "   clickTrack:['c1'], viewTrack:['v1','v2'], eTrack:['e1'], bucketId:'b', clickUrl:'cu', deepLink:'dl',"
            + "   downloadUrl:'du', pkgname:'pk', contentType:'ct', expireTime:60},"
            + "  {adId:'a2', stype:'2', cName:'x.BarInterstitial', cData:{ad_pid:'p2'}}], ["
            + "  {adId:'o', stype:'1', cData:'{\"ad_pid\":\"op\"}', expireTime:3600,"
            + "   res:[{id:7, label:'L', desc:'D', icon:'I', cta:'C', adchoice:'A',"
            + "    items:'[{\"type\":\"0\",\"itmeId\":1,\"content\":\"u\"}]'}]}]]},"
            + " Q2:{resCode:'3006', resMsg:'closed', interval:5}}}";

    private StrategyStore store;

    @Before
    public void setUp() throws Exception {
        // Sets the static instance fields of both singletons to null, so that getInstance builds a
        // store on this test's application and database instead of reusing one left by an earlier
        // test.
        TestNativeNetwork.reset(StrategyStore.class, StrategyDbHelper.class);
        Context context = RuntimeEnvironment.getApplication();
        store = StrategyStore.getInstance(context);
    }

    @Test
    public void strategies_come_back_from_sqlite_as_they_were_saved() {
        Map<String, AdSlot> saved = StrategyResponseConverterTest.parse(BODY, "Q1", "Q2").getAds();
        // The dump is taken before saving, so the later comparison checks the stored and reloaded
        // copy against the parsed original.
        String q1 = describe(saved.get("Q1"));
        store.saveStrategies(saved);

        // Q3 was never saved, so only Q1 and Q2 come back, and each loaded slot carries the unit
        // id "u" that was passed in.
        Map<String, AdSlot> loaded = store.loadStrategies("u", "Q1", "Q2", "Q3");
        assertEquals(2, loaded.size());
        AdSlot slot = loaded.get("Q1");
        assertEquals("u", slot.getUnitId());
        assertEquals("2", slot.getResultType());
        assertEquals(q1, describe(slot));
        AdSlot closed = loaded.get("Q2");
        // Interval 5 in the body reads back as a valid duration of 5000, a factor of 1000.
        assertEquals("3006 closed 5000", closed.error.code + " " + closed.error.message + " " + closed.getValidDuration());
        // A slot that carries only an error is stored without ad groups and loads back with null,
        // not with an empty list.
        assertNull(closed.getAdGroups());

        // The offer ("15") read: only own offers that still have creatives.
        AdSlot offers = store.loadStrategies("", true, "Q1").get("Q1");
        // In this read the unit id is "S", the body's requestId, not the "" that was passed.
        assertEquals("S", offers.getUnitId());
        // Only the stype '1' entry o appears; the Q1 sources a and a2 from the first echelon are
        // left out.
        assertEquals("[[o]]", choices(offers));
        store.clearResult("Q1", "o");
        // Once o is cleared, Q1 is missing from the offers-only result entirely rather than
        // returned as an empty slot.
        assertFalse(store.loadStrategies("", true, "Q1").containsKey("Q1"));

        // Overwriting a position drops its old rows.
        store.saveStrategies(StrategyResponseConverterTest.parse(
                "{result:1, data:{Q1:{adorder:[[{adId:'n', stype:'2', cName:'x.N', cData:'{}'}]]}}}", "Q1").getAds());
        // Only n comes back, so none of the earlier Q1 rows outlive the new save.
        assertEquals("[[n]]", choices(store.loadStrategies("u", "Q1").get("Q1")));

        // Update mode ("15") stores a slot that carries only an error code, and the store stays usable.
        store.saveStrategies(StrategyResponseConverterTest.parse(BODY, "Q2").getAds(), true);
        assertEquals("3006", store.loadStrategies("u", "Q2").get("Q2").error.code);
    }

    @Test
    public void an_answer_with_rejected_entries_is_saved_without_them() throws Exception {
        store.saveStrategies(StrategyResponseConverterTest.parse(StrategyResponseConverterTest.BODY, "P1").getAds());
        AdSlot slot = store.loadStrategies("u", "P1").get("P1");
        // Of the entries in that body, a and o are the ones read back, one in each echelon.
        assertEquals("[[a], [o]]", choices(slot));
        // The offer's creatives are kept as JSON that reads back as one creative with one item.
        JSONArray creatives = new JSONArray(slot.getAdGroups().get(1).get(0).creativesToJson());
        assertEquals(1, creatives.length());
        // The items field is itself a string holding a JSON array, so it is parsed a second time;
        // it has one element.
        assertEquals(1, new JSONArray(creatives.getJSONObject(0).getString("items")).length());
    }

    /**
     * The adId strings of the body come back through getAdChoice, as the asserted "[[o]]" shows;
     * for example, Q1 after the overwrite gives "[[n]]".
     */
    private static String choices(AdSlot slot) {
        List<List<String>> choices = new ArrayList<>();
        for (List<AdInfo> group : slot.getAdGroups()) {
            List<String> ids = new ArrayList<>();
            for (AdInfo info : group) {
                ids.add(info.getAdChoice());
            }
            choices.add(ids);
        }
        return choices.toString();
    }

    /**
     * Slot-level fields come first, then every AdInfo field of every echelon, including
     * creativesToJson, so any field lost or altered in storage makes the two dumps differ.
     */
    private static String describe(AdSlot slot) {
        StringBuilder sb = new StringBuilder(slot.getRequestId() + " " + slot.error + " " + slot.getExpireTime()
                + " " + slot.getValidDuration());
        for (List<AdInfo> group : slot.getAdGroups()) {
            sb.append("\n[");
            for (AdInfo i : group) {
                sb.append('\n').append(i.getAdChoice()).append(' ').append(i.getAdId()).append(' ').append(i.getWeight())
                        .append(' ').append(i.getShowCount()).append(' ').append(i.getLoadCount()).append(' ')
                        .append(i.getCacheDuration()).append(' ').append(i.getStatus()).append(' ')
                        .append(i.getClassName()).append(' ').append(i.getPlacementId()).append(' ')
                        .append(i.getFormatType()).append(' ').append(i.getClickUrls()).append(i.getImpressionUrls())
                        .append(i.getReportUrls()).append(' ').append(i.getDescription()).append(i.getIconUrl())
                        .append(i.getTitle()).append(i.getCtaText()).append(i.getImageUrl()).append(i.getLayoutType())
                        .append(' ').append(i.creativesToJson());
            }
        }
        return sb.toString();
    }
}
