/*
 * Resolves ad slots for unit ids by trying an in-memory store, then a database store, then a
 * remote strategy loader, and finally building ads through ConfigCache. The lookup runs on the
 * bolts background executor while the caller blocks on a latch. For any prefix other than "15",
 * the wait is limited to the configured show timeout; after it expires, the caller fills the gaps
 * itself and returns. The request id in pendingKeys gates each write the background task makes
 * into the shared result map. Loader errors are collected per type and copied onto the slots
 * before returning.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import ad.cache.ConfigCache;
import ad.cache.DbCache;
import ad.cache.MemoryCache;
import ad.cache.RemoteLoader;
import ad.cache.StrategyException;
import ad.cache.StrategySource;
import ad.model.AdSlot;
import app.util.ListUtils;

import app.config.ConfigFacade;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdRequestManager {

    private static volatile AdRequestManager instance;

    private StrategySource primaryStore;
    private StrategySource secondaryStore;
    private StrategySource tertiaryStore;
    private ConfigCache remoteStore;

    /**
     * Ids of requests whose caller may still use background results. A Vector is used because the
     * caller thread and the background task both add, check and remove ids.
     */
    private Vector<String> pendingKeys;

    private AdRequestManager() {
        primaryStore = RemoteLoader.getInstance();
        secondaryStore = DbCache.getInstance();
        tertiaryStore = MemoryCache.getInstance();
        remoteStore = ConfigCache.getInstance();
        pendingKeys = new Vector<>();
    }

    public static AdRequestManager getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    public AdSlot requestAd(Context context, String unitId,
                            String trackingLabel) {
        // Prefix "5" means a time-limited wait with remote loading allowed.
        return requestAd(context, "5", unitId, trackingLabel);
    }

    public AdSlot requestAd(Context context, String prefix, String unitId,
                            String trackingLabel) {
        return requestSingleAd(context, prefix, unitId, "", trackingLabel, true);
    }

    public AdSlot requestAd(Context context, String unitId, String trackingLabel,
                            boolean allowRemote) {
        // Prefix "15" enables lookups that accept expired entries. The caller then waits with no
        // time limit, and the final ConfigCache build step is skipped.
        return requestSingleAd(context, "15", unitId, "", trackingLabel, allowRemote);
    }

    public AdSlot requestSingleAd(Context context, String prefix, String unitId,
                                  String unitToken, String trackingLabel, boolean allowRemote) {
        // The map holds one unit id mapped to its tracking label. Keys act as types; values are
        // read only when ads are built.
        Map<String, String> params = new HashMap<String, String>();
        params.put(unitId, trackingLabel);
        Map<String, AdSlot> results = fetchAds(context, prefix, params, unitToken, allowRemote);
        // Returns null when fetchAds rejected the input or the slot was removed without being
        // replaced. A key that is present can still map to null.
        if (results == null || !results.containsKey(unitId)) {
            return null;
        }
        return results.get(unitId);
    }

    /**
     * Removes the unit's entry from both the memory store and the database store, calling both
     * even if the first reports true. Returns true if either removal did.
     */
    public boolean hasCachedAd(Context context, String prefix, String unitId) {
        boolean removeFromMem = tertiaryStore.removeStrategy(context, prefix, unitId);
        boolean removeFromDb = secondaryStore.removeStrategy(context, prefix, unitId);
        return removeFromMem || removeFromDb;
    }

    /**
     * Returns null for a null context or empty params. Otherwise returns a map with one key per
     * requested type, whose values may be null or slots carrying an error.
     */
    private Map<String, AdSlot> fetchAds(final Context context, final String prefix,
                                         final Map<String, String> params, final String unitToken,
                                         final boolean allowRemote) {
        // Only prefix "15" permits expired entries; every other prefix, such as "5", takes the
        // timed path below.
        final boolean allowExpired = "15".equals(prefix);
        if (context == null || params == null || params.size() == 0) {
            return null;
        }

        // 预处理结果
        // Synchronized: after a time-out the caller and the background task both use these maps.
        final Map<String, AdSlot> results = Collections.synchronizedMap(new HashMap<String, AdSlot>());
        // Each requested type starts with a null slot, which fillMissingAds later reads as "never
        // resolved".
        for (String adsType : params.keySet()) {
            results.put(adsType, null);
        }
        // A caller-supplied token doubles as the request id; otherwise a random UUID is used.
        final String reqId = TextUtils.isEmpty(unitToken) ? RequestInfoFactory.generateRequestId() : unitToken;

        // Exceptions thrown by the remote loader are kept here per type. applyCallbacks copies
        // them onto the slots only when the caller is about to return.
        final Map<String, StrategyException> callbacks = Collections.synchronizedMap(
                new HashMap<String, StrategyException>(results.size()));
        final CountDownLatch latch = new CountDownLatch(1);
        // The id is added before the task starts, so the task's first write check already finds
        // it.
        pendingKeys.add(reqId);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    processRequest(context, reqId, params, results, callbacks, allowExpired, allowRemote);
                } finally {
                    // Counting down in finally releases the caller even when processRequest
                    // throws.
                    latch.countDown();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        if (!allowExpired) {
            try {
                int adShowTimeoutMs = ConfigFacade.getAdShowTimeoutMs();
                // With the default 3000 the caller waits at most 3 s. An interrupt simply ends the
                // wait early.
                latch.await(adShowTimeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            // Once the id is removed, the background task's later pending checks fail and it stops
            // adding to results.
            pendingKeys.remove(reqId);
            // A non-zero count means processRequest has not finished. For example, with a 3000 ms
            // timeout and a 5 s remote load, this branch fills the gaps.
            if (latch.getCount() != 0) {
                // timed out: fill missing
                synchronized (results) {
                    // The synchronized map locks on itself, so while this block runs, the
                    // background task's map writes wait until the fill and callback steps are
                    // done.
                    fillMissingAds(context, params, results, reqId);

                    synchronized (callbacks) {
                        applyCallbacks(results, callbacks);
                    }
                }
                return results;
            }
        }

        try {
            // Reached when the task finished in time, or for prefix "15", where the wait has no
            // limit.
            latch.await();
        } catch (InterruptedException ignored) {
        }
        pendingKeys.remove(reqId);
        // The latch has opened, so processRequest has returned and no lock is needed for the final
        // error pass.
        applyCallbacks(results, callbacks);

        return results;
    }

    /**
     * Runs on the background executor in this order: memory store, then database store, then
     * either a failure fill (when remote loading is off) or the remote loader, then ConfigCache
     * builds for whatever is still missing.
     */
    private void processRequest(Context context, String reqId, Map<String, String> params,
                                Map<String, AdSlot> results, Map<String, StrategyException> callbacks,
                                boolean allowExpired, boolean allowRemote) {
        List<String> adsTypeList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            adsTypeList.add(entry.getKey());
        }
        String[] adsTypeArr = adsTypeList.toArray(new String[0]);
        // logKey starts with every requested type, and each store step removes the types it found,
        // so it ends holding those still unresolved. The same list is passed to the steps as
        // paramsDesc.
        List<String> logKey = ListUtils.toList(adsTypeArr);
        // finalList gathers types with an available result; invalidResultTypeList gathers types
        // found but unavailable, which are asked of the remote loader again.
        List<String> finalList = new ArrayList<String>(adsTypeArr.length);
        ArrayList<String> invalidResultTypeList = new ArrayList<String>(adsTypeArr.length);
        loadFromStoreA(context, allowExpired, adsTypeArr, reqId, results, logKey, finalList, invalidResultTypeList);
        loadFromStoreB(context, allowExpired, reqId, results, logKey, finalList, invalidResultTypeList);

        // Example: if two types are both available from memory, finalList has size 2 and only
        // ConfigCache rebuilds of JIT-stopped results remain.
        if (finalList.size() == adsTypeArr.length) {
            // Every type already has an available result from the local stores.
            fetchFromNetwork(context, params, allowExpired, reqId, results, logKey);
            return;
        }

        if (!allowRemote) {
            // Only types no local store returned get the "3208" slot. Types that were found but
            // are unavailable keep their stored result.
            for (String adsType : logKey) {
                AdSlot adsResult = new AdSlot(adsType);
                adsResult.setUnitId(reqId);
                adsResult.setResultType("2");
                adsResult.error = new StrategyException("3208");
                if (pendingKeys.contains(reqId)) {
                    results.put(adsType, adsResult);
                } else {
                    // The caller has already returned, so nothing more is written.
                    return;
                }
            }
            return;
        }

        loadFromStoreC(context, allowExpired, reqId, results, logKey, invalidResultTypeList, callbacks);
        // After a time-out the caller has moved on, so the build step is skipped.
        if (!pendingKeys.contains(reqId)) {
            return;
        }

        fetchFromNetwork(context, params, allowExpired, reqId, results, logKey);
        // The id is also cleared here while the caller is still waiting; the caller's own remove
        // then finds nothing.
        pendingKeys.remove(reqId);
    }

    /**
     * Runs on the caller thread after a time-out, with the map lock held. Null slots are types the
     * task never resolved. These are built directly through ConfigCache, and each of them ends
     * with error "3206" whether or not the build succeeded.
     */
    private void fillMissingAds(Context context, Map<String, String> params, Map<String, AdSlot> results, String reqId) {
        Map<String, String> needPreloads = new HashMap<String, String>();
        // fill missing
        for (Map.Entry<String, AdSlot> entry : results.entrySet()) {
            AdSlot adsResult = entry.getValue();
            if (adsResult == null) {
                needPreloads.put(entry.getKey(), params.get(entry.getKey()));
            } else if ((adsResult.isFilled() || adsResult.isFailedResult())) {
                if (!adsResult.isAvailable(false)) {
                    adsResult.error = new StrategyException("3206");
                }
            }
        }
        if (needPreloads.size() == 0) {
            return;
        }

        // load ads as possible
        results.putAll(remoteStore.buildAds(context, reqId, needPreloads));
        for (Map.Entry<String, AdSlot> entry : results.entrySet()) {
            AdSlot adsResult = entry.getValue();
            if (adsResult == null) {
                adsResult = new AdSlot(entry.getKey());
                adsResult.setUnitId(reqId);
                // Result type "0" marks a type that even the direct build could not supply.
                adsResult.setResultType("0");
                adsResult.error = new StrategyException("3206");
                // put new result.
                results.put(entry.getKey(), adsResult);
            } else {
                if (needPreloads.containsKey(entry.getKey())) {
                    // 失败都记做 3206
                    adsResult.error = new StrategyException("3206");
                }
            }
        }
    }

    /**
     * Overwrites the error of each existing slot with the loader exception stored for its type.
     * Empty keys, null errors and types without a slot are skipped, so this never adds slots.
     */
    private void applyCallbacks(Map<String, AdSlot> results, Map<String, StrategyException> callbacks) {
        if (callbacks == null || callbacks.size() == 0 || results == null || results.size() == 0) {
            return;
        }
        for (Map.Entry<String, StrategyException> entry : callbacks.entrySet()) {
            String adsType = entry.getKey();
            StrategyException error = entry.getValue();
            if (!TextUtils.isEmpty(adsType) && error != null) {
                AdSlot adsResult = results.get(adsType);
                if (adsResult != null) {
                    adsResult.error = error;
                }
            }
        }
    }

    /**
     * Queries the memory store and treats a thrown StrategyException as no data. Each type found
     * is removed from paramsDesc and sorted into finalList or invalidResultTypeList according to
     * isAvailable(allowExpired).
     */
    private void loadFromStoreA(Context context, boolean allowExpired, String[] filterArr,
                                String reqId, Map<String, AdSlot> results,
                                List<String> paramsDesc, List<String> finalList,
                                List<String> invalidResultTypeList) {
        Map<String, AdSlot> stgyMap = null;
        try {
            if (allowExpired) {
                stgyMap = tertiaryStore.queryStrategies(context, reqId, filterArr);
            } else {
                stgyMap = tertiaryStore.loadStrategies(context, reqId, filterArr);
            }
        } catch (StrategyException e) {
        }
        if (stgyMap == null || stgyMap.size() == 0) {
            return;
        }

        // check target sources...
        for (String adsType : filterArr) {
            AdSlot newResult = stgyMap.get(adsType);
            if (newResult != null) {
                paramsDesc.remove(adsType);
                if (newResult.isAvailable(allowExpired)) {
                    finalList.add(adsType);
                } else {
                    invalidResultTypeList.add(adsType);
                }
            }
        }
        if (pendingKeys.contains(reqId)) {
            // The whole returned map is copied, including unavailable entries, which later steps
            // may replace.
            results.putAll(stgyMap);
        }
    }

    private void loadFromStoreB(Context context, boolean allowExpired, String reqId,
                                Map<String, AdSlot> results, List<String> paramsDesc,
                                List<String> finalList, List<String> invalidResultTypeList) {
        Map<String, AdSlot> stgyMap = null;
        // Only the types the memory store did not return are asked of the database store.
        String[] filterArr = paramsDesc.toArray(new String[0]);
        try {
            if (allowExpired) {
                stgyMap = secondaryStore.queryStrategies(context, reqId, filterArr);
            } else {
                stgyMap = secondaryStore.loadStrategies(context, reqId, filterArr);
            }
        } catch (StrategyException e) {
        }
        if (stgyMap == null || stgyMap.size() == 0) {
            return;
        }

        // check target sources...
        for (String adsType : filterArr) {
            AdSlot newResult = stgyMap.get(adsType);
            if (newResult != null) {
                paramsDesc.remove(adsType);
                if (newResult.isAvailable(allowExpired)) {
                    finalList.add(adsType);
                } else {
                    invalidResultTypeList.add(adsType);
                }
                // Each database hit is copied into the memory store, so the next request finds it
                // in step A.
                if (allowExpired) {
                    tertiaryStore.updateStrategy(context, adsType, newResult);
                } else {
                    tertiaryStore.saveStrategy(context, adsType, newResult);
                }
            }
        }
        if (pendingKeys.contains(reqId)) {
            results.putAll(stgyMap);
        }
    }

    /**
     * Asks the remote loader for both the unresolved and the unavailable types. A thrown
     * StrategyException is recorded per type in callbacks. An empty answer becomes "3202" slots,
     * with null passed to both local stores' save or update. A non-empty answer is written to both
     * local stores. Except after an exception, paramsDesc is emptied, so fetchFromNetwork then
     * only rebuilds JIT-stopped results.
     */
    private void loadFromStoreC(Context context, boolean allowExpired, String reqId,
                                Map<String, AdSlot> results, List<String> paramsDesc,
                                List<String> invalidResultTypeList, Map<String, StrategyException> callbacks) {
        StrategyException error = null;
        Map<String, AdSlot> stgyMap = null;
        List<String> allList = new ArrayList<String>();
        allList.addAll(paramsDesc);
        allList.addAll(invalidResultTypeList);
        String[] filterArr = allList.toArray(new String[0]);
        try {
            if (allowExpired) {
                stgyMap = primaryStore.queryStrategies(context, reqId, filterArr);
            } else {
                stgyMap = primaryStore.loadStrategies(context, reqId, filterArr);
            }
        } catch (StrategyException e) {
            error = e;
        }
        if (error != null) {
            // Example: type A is missing and type B is unavailable. Both get the same exception,
            // but only A gets a placeholder slot below, and only for prefix "15".
            for (String adsType : filterArr) {
                callbacks.put(adsType, error);
            }
            // When expired entries are not allowed, no placeholders are made and paramsDesc keeps
            // its types, so fetchFromNetwork builds those types next.
            if (allowExpired) {
                stgyMap = new HashMap<String, AdSlot>();
                for (String adsType : paramsDesc) {
                    AdSlot result = new AdSlot(adsType);
                    result.error = error;
                    stgyMap.put(adsType, result);
                }
            }
        } else if (stgyMap == null || stgyMap.size() == 0) {
            paramsDesc.clear();
            for (String adsType : invalidResultTypeList) {
                // Removed slots are replaced below by "3202" slots if the request is still
                // pending; otherwise the key stays absent.
                results.remove(adsType);
            }
            invalidResultTypeList.clear();
            if (stgyMap == null) {
                stgyMap = new HashMap<String, AdSlot>();
            }
            for (String adsType : filterArr) {
                AdSlot adsResult = new AdSlot(adsType);
                adsResult.error = new StrategyException("3202");
                stgyMap.put(adsType, adsResult);
            }
            if (allowExpired) {
                tertiaryStore.updateStrategies(context, null);
                secondaryStore.updateStrategies(context, null);
            } else {
                tertiaryStore.saveStrategies(context, null);
                secondaryStore.saveStrategies(context, null);
            }
        } else {
            paramsDesc.clear();
            invalidResultTypeList.clear();
            if (allowExpired) {
                tertiaryStore.updateStrategies(context, stgyMap);
                secondaryStore.updateStrategies(context, stgyMap);
            } else {
                tertiaryStore.saveStrategies(context, stgyMap);
                secondaryStore.saveStrategies(context, stgyMap);
            }
        }

        if (pendingKeys.contains(reqId)) {
            if (stgyMap != null) {
                results.putAll(stgyMap);
            }
        }
    }

    /**
     * Builds ads through ConfigCache for the types still listed in paramsDesc and for slots whose
     * error reports a JIT stop, then merges the built ads into results. The whole step is skipped
     * when expired entries are allowed.
     */
    private void fetchFromNetwork(Context context, Map<String, String> params,
                                  boolean allowExpired, String reqId, Map<String, AdSlot> results,
                                  List<String> paramsDesc) {
        if (allowExpired) {
            return;
        }

        if (results == null) {
            return;
        }

        Map<String, String> needPreloads = new HashMap<String, String>();
        if (paramsDesc.size() != 0) {
            for (String adsType : paramsDesc) {
                if (TextUtils.isEmpty(adsType)) {
                    continue;
                }
                needPreloads.put(adsType, params.get(adsType));
            }
        }

        List<String> requestIds = null;
        if (!results.isEmpty()) {
            requestIds = new ArrayList<String>();
            for (Map.Entry<String, AdSlot> entry : results.entrySet()) {
                AdSlot adsResult = entry.getValue();
                if (adsResult != null && adsResult.error != null && adsResult.error.isJitStopped()) {
                    // These types are keyed by the slot's getRequestId value, not by its map key.
                    String adsType = adsResult.getRequestId();
                    requestIds.add(adsType);
                    needPreloads.put(adsType, params.get(adsType));
                }
            }
        }
        // With nothing to build, an empty map is passed. A null answer leaves results unchanged.
        Map<String, AdSlot> newResults = remoteStore.buildAds(context, reqId, needPreloads);
        if (newResults == null) {
            return;
        }
        if (requestIds != null && !requestIds.isEmpty()) {
            for (String adsType : requestIds) {
                AdSlot value = newResults.get(adsType);
                if (value != null) {
                    // A rebuilt JIT-stopped result always carries an error, "3009" if the build
                    // set none. The old slot is removed so the merge below can add the new one.
                    if (value.error == null) {
                        value.error = new StrategyException("3009");
                    }
                    results.remove(adsType);
                }
            }
        }
        if (pendingKeys.contains(reqId)) {
            results.putAll(newResults);
        }
    }
}
