/*
 * Drives AdRequestManager.requestAd against a local StrategyServer to check where a position's
 * strategy comes from: first the server, then the memory cache, then the database once memory is
 * reset. Settings written to stark_global.prop control the request time-out and an on/off switch.
 * When the server is silent or the switch is off, the fallback string yields one FallbackNetwork
 * entry. Every request must return within five seconds; further cases cover a throwing load,
 * install and update times in the request info, and a memory batch whose first position has no
 * strategy.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.cache.MemoryCache;
import ad.model.AdInfo;
import ad.model.AdSlot;
import app.ads.wrapper.TestNativeNetwork;
import strategy.StrategyServer;

import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseAdRequest;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {
    /**
     * The position the strategy server answers with two groups of adapters.
     */
    private static final String REWARD = "M-GameV1-DeadResult-Reward-0001";
    /**
     * Names FallbackNetwork by its source tag zz, with the placement id after the colon.
     */
    private static final String FALLBACK = "zz0:fallback-pid";

    /** The adapter that the fallback string names by its tag "zz". */
    public static class FallbackNetwork extends BaseCustomNetWork {
        @Override
        public void loadAd(Context context, BaseAdRequest request, BaseAdListener listener) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isSupport() {
            return true;
        }

        @Override
        public String getSourceTag() {
            // The tag that the fallback string starts with.
            return "zz";
        }

        @Override
        public String getSourceParseTag() {
            return "zz";
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StrategyServer server;
    /** Where the strategy requests go when set; else the stand-in. */
    private String strategyUrl;

    @Before
    public void setUp() throws Exception {
        // getUrl is overridden so that a test can send strategy requests to a silent socket by
        // setting strategyUrl.
        server = new StrategyServer() {
            @Override
            public String getUrl() {
                return strategyUrl != null ? strategyUrl : super.getUrl();
            }
        }.start();
        TestNativeNetwork.initSdk(server, FallbackNetwork.class.getName());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void position_comes_from_server_then_memory_then_database() throws Exception {
        // Each answer must come well before the time-out, not when it runs out.
        settings("ad.s.out.ms=10000\n");
        // A 10000 ms time-out together with request's five-second limit means this answer must
        // come from the server quickly, not from a time-out.
        AdSlot slot = request(REWARD, "");
        assertNull(slot.error);
        assertEquals("3", slot.getResultType());
        assertEquals("[[AppLovinRewardAd], [InnerActiveReward, ChartBoostRewardAd]]", names(slot));
        assertEquals("al-reward-1", slot.getAdGroups().get(0).get(0).getPlacementId());

        // A second request is filled without clearing anything, from the memory the first one
        // filled.
        assertTrue(request(REWARD, "").isFilled());

        // Resetting the MemoryCache and AdRequestManager singletons empties memory, so the next
        // answer comes from the database with result type 2 and the same groups.
        clearMemory();
        slot = request(REWARD, "");
        assertEquals("2", slot.getResultType());
        assertNull(slot.error);
        assertEquals("[[AppLovinRewardAd], [InnerActiveReward, ChartBoostRewardAd]]", names(slot));

        // An unknown position gives the server's not-found code as the slot's error.
        assertEquals(StrategyServer.POSITION_NOT_FOUND, request("No-Such-Position", "").error.code);
    }

    @Test
    public void a_request_whose_loading_throws_comes_back_without_waiting_out_the_time_out() {
        // The server's answer holds no entry for an empty position id, and the loader throws.
        assertNull(request("", ""));
    }

    @Test
    public void request_info_gives_the_install_and_the_last_update_time() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1000L;
        info.lastUpdateTime = 2000L;
        // Clears the cached request info so it is rebuilt from the package info just changed.
        TestNativeNetwork.setStatic(RequestInfoFactory.class, "cachedJson", null);
        JSONObject json = new JSONObject(RequestInfoFactory.buildRequestInfo(app));
        // Both times come out as the raw millisecond values set above.
        assertEquals("1000 2000", json.getString("installTime") + " " + json.getString("updateTime"));
    }

    @Test
    public void memory_keeps_a_batch_whose_first_position_has_no_strategy() {
        Map<String, AdSlot> slots = new LinkedHashMap<>();
        // The first entry maps to null; saving and updating must pass over it and still keep
        // REWARD.
        slots.put("No-Such-Position", null);
        slots.put(REWARD, new AdSlot(REWARD));
        MemoryCache.getInstance().saveStrategies(app, slots);
        MemoryCache.getInstance().updateStrategies(app, slots);
        // Both lookups find REWARD when the first string argument is empty.
        assertTrue(MemoryCache.getInstance().loadStrategies(app, "", REWARD).containsKey(REWARD));
        assertTrue(MemoryCache.getInstance().queryStrategies(app, "", REWARD).containsKey(REWARD));
    }

    @Test
    public void server_not_answering_in_time_gives_the_fallback_with_3206() throws Exception {
        // A 300 ms time-out against a server that accepts connections but never answers.
        settings("ad.s.out.ms=300\n");
        // Port 0 picks any free port, and the backlog of 10 lets the connection complete without
        // the test ever reading it.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            strategyUrl = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/";
            AdSlot slot = request(REWARD, FALLBACK);
            assertEquals("3206", slot.error.code);
            assertFallback(slot);
        }
    }

    @Test
    public void switch_off_gives_the_fallback_with_3212() throws Exception {
        settings("is.s.on=0\n");
        AdSlot slot = request(REWARD, FALLBACK);
        assertEquals("3212", slot.error.code);
        assertFallback(slot);
    }

    private void assertFallback(AdSlot slot) {
        // The fallback entry is the first entry of the first group.
        AdInfo info = slot.getAdGroups().get(0).get(0);
        assertEquals(FallbackNetwork.class.getName(), info.getClassName());
        assertEquals("fallback-pid", info.getPlacementId());
    }

    private AdSlot request(String positionId, String fallback) {
        long start = System.currentTimeMillis();
        AdSlot slot = AdRequestManager.getInstance().requestAd(app, "5", positionId, fallback);
        // Five seconds bounds every request: well above the 300 ms time-out, and below the 10000
        // ms one, so a request that waited out the longer time-out fails here.
        assertTrue(System.currentTimeMillis() - start < 5000);
        return slot;
    }

    private static String names(AdSlot slot) {
        List<List<String>> names = new ArrayList<>();
        for (List<AdInfo> group : slot.getAdGroups()) {
            List<String> groupNames = new ArrayList<>();
            for (AdInfo info : group) {
                groupNames.add(info.getSimpleName());
            }
            names.add(groupNames);
        }
        return names.toString();
    }

    private void settings(String text) throws Exception {
        // Replaces the whole settings file that GlobalConfig reads.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "stark_global.prop"))) {
            writer.write(text);
        }
    }

    private static void clearMemory() throws Exception {
        // Drops both singletons so the next request starts with empty memory.
        TestNativeNetwork.reset(MemoryCache.class, AdRequestManager.class);
    }
}
