/*
 * Unit tests for AdSlot.isAvailable and the purge of expired ads that it performs, built from
 * AdInfo fixtures whose fetch time and cache duration are offsets from a single now. Offer
 * fixtures use status "1" and carry one creative; source fixtures use status "2" and carry none.
 * The tests check which entries survive the purge, how consumeAd affects the offers-only check,
 * and how the slot's own interval and error decide availability.
 */
package ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ad.cache.StrategyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {
    /**
     * Taken once per test instance, so every offset in a test measures from the same moment.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Times are in milliseconds; for example, fetchedAgo 5000 with duration 1000 puts the ad's
     * expiry 4000 ms in the past.
     */
    private AdInfo ad(String choice, String status, boolean creatives, long fetchedAgo, long duration) {
        AdInfo info = new AdInfo();
        info.setAdChoice(choice);
        info.setStatus(status);
        info.setFetchTime(now - fetchedAgo);
        info.setCacheDuration(duration);
        if (creatives) {
            info.setCreatives(new ArrayList<>(Collections.singletonList(new AdCreative())));
        }
        return info;
    }

    /**
     * For example, createdAgo 120000 with validFor 60000 is past the interval, while createdAgo
     * 30000 is still within it.
     */
    private AdSlot slot(long createdAgo, long validFor, AdInfo... ads) {
        AdSlot slot = new AdSlot("P");
        slot.setExpireTime(now - createdAgo);
        slot.setValidDuration(validFor);
        slot.addAdGroup(new ArrayList<>(Arrays.asList(ads)));
        return slot;
    }

    @Test
    public void purge_keeps_expired_offers_without_creatives_and_drops_other_expired_sources() {
        AdInfo expiredOffer = ad("o", "1", true, 5000, 1000);
        AdInfo freshOffer = ad("f", "1", true, 0, 60000);
        AdInfo expiredSource = ad("s", "2", false, 5000, 1000);
        AdInfo lastingSource = ad("l", "2", false, 5000, 0);
        AdSlot slot = slot(0, 60000, expiredOffer, freshOffer, expiredSource, lastingSource);

        // The check also purges: expiredSource is removed, expiredOffer stays but becomes
        // unusable, and lastingSource stays because its zero duration never expires.
        assertTrue(slot.isAvailable(true));
        List<AdInfo> group = slot.getAdGroups().get(0);
        assertEquals(Arrays.asList(expiredOffer, freshOffer, lastingSource), group);
        assertFalse(expiredOffer.isUsable());

        // Once the last fresh offer is consumed no offer is left for the "15" read.
        assertTrue(slot.consumeAd("f"));
        assertFalse(slot.isAvailable(true));
        // lastingSource still remains, so the general check passes even though no usable offer is
        // left.
        assertTrue(slot.isAvailable(false));
    }

    @Test
    public void availability_needs_the_slot_interval_and_an_error_or_a_source() {
        assertFalse(slot(120000, 60000, ad("l", "2", false, 0, 0)).isAvailable(false));
        assertTrue(slot(30000, 60000, ad("l", "2", false, 0, 0)).isAvailable(false));

        AdSlot emptied = slot(0, 60000, ad("s", "2", false, 5000, 1000));
        // The only source is expired and gets purged, so nothing is left to serve.
        assertFalse(emptied.isAvailable(false));
        emptied.error = new StrategyException("3001");
        assertTrue(emptied.isAvailable(false));
        // An error makes the slot available while its group stays in the list, now empty.
        assertEquals(0, emptied.getAdGroups().get(0).size());
    }
}
