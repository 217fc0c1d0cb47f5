/*
 * Stores ad slot strategies in one SQLite table as one row per offer, and rebuilds them into
 * AdSlot objects whose offers are grouped into ordered echelons. saveStrategies flattens each slot
 * through toContentValues inside one transaction. It either replaces every row of a position, or
 * updates or inserts its sourceType "1" rows. loadStrategies queries the requested positions and
 * turns each row into a PositionRecord through readStrategy. It merges the records of the same
 * position and converts them with toStrategy. A single shared instance holds one database handle,
 * counted through openDatabase and closeDatabase. Its public methods are synchronized on that
 * instance.
 */
package ad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ad.model.AdCreative;
import ad.model.AdInfo;
import ad.model.AdSlot;
import ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 策略数据存储
 */

public class StrategyStore {

    private final static String TABLE = "UnitStrategy";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile StrategyStore instance;

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The handle is closed only when
     * the count falls to zero.
     */
    private AtomicInteger openCount = new AtomicInteger(0);
    private StrategyDbHelper helper;
    private SQLiteDatabase database;

    /**
     * The open made here is never matched by a close, so afterwards the count stays at least 1.
     * Later open/close pairs move it between 2 and 1 and leave the handle open.
     */
    private StrategyStore(Context context) {
        helper = StrategyDbHelper.getInstance(context.getApplicationContext());
        openDatabase();
    }

    /**
     * The context matters only to the call that creates the instance. Later calls return the same
     * object.
     */
    public static StrategyStore getInstance(Context context) {
        if (instance == null) {
            synchronized (StrategyStore.class) {
                if (instance == null) {
                    instance = new StrategyStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overwrite mode.
     */
    public synchronized long saveStrategies(Map<String, AdSlot> values) {
        return saveStrategies(values, false);
    }

    /**
     * 保存策略
     *
     * @param remote false 覆盖写、true 更新写
     */
    public synchronized long saveStrategies(Map<String, AdSlot> values, boolean remote) {
        if (values == null || values.size() == 0) return -1;
        long result = 0;
        final SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, AdSlot> entry : values.entrySet()) {
                String positionId = entry.getKey();
                AdSlot value = entry.getValue();
                // Removes rows of every sourceType for the position, including a header-only row.
                if (!remote) {
                    db.delete(TABLE, "adPositionId=?", new String[]{positionId});
                }
                // A null slot in remote mode removes only the sourceType "1" rows.
                // toContentValues(null) then returns null and the loop moves on, so nothing is
                // inserted. In overwrite mode a null slot just clears the position.
                if (value == null && remote) {
                    db.delete(TABLE, "adPositionId=? and sourceType=?", new String[]{positionId, "1"});
                }
                List<ContentValues> cvs = toContentValues(value);
                if (cvs == null || cvs.size() == 0) continue;
                for (ContentValues offer : cvs) {
                    if (remote) {
                        offer.put("offerCreatedTimeInMS", System.currentTimeMillis());
                        // 暂存不参与更新的字段，更新不到记录时恢复后插入
                        Integer echelonLevel = offer.getAsInteger("echelonLevel");
                        Integer indexInEchelon = offer.getAsInteger("indexInEchelon");
                        // Both values are unboxed to long, so every row must carry createdTimeInMS
                        // and interval. toContentValues puts both in each row it builds.
                        long createdTimeInMS = offer.getAsLong("createdTimeInMS");
                        long interval = offer.getAsLong("interval");
                        // Removed so that the update leaves a matched row's stored echelon
                        // position, creation time and interval unchanged.
                        offer.remove("echelonLevel");
                        offer.remove("indexInEchelon");
                        offer.remove("createdTimeInMS");
                        offer.remove("interval");
                        // Matches the sourceType "1" rows of this position whose adId equals the
                        // offer's adId or is the literal text "null". Every matched row receives
                        // the same values.
                        int row = db.update(TABLE, offer, "adPositionId=? and sourceType=? and (adId=? or adId=?)",
                                new String[]{positionId, "1", offer.getAsString("adId"), "null"});
                        // No row matched, so the four held-back values are restored and the offer
                        // is inserted with all its columns.
                        if (row == 0) {
                            offer.put("echelonLevel", echelonLevel);
                            offer.put("indexInEchelon", indexInEchelon);
                            offer.put("createdTimeInMS", createdTimeInMS);
                            offer.put("interval", interval);
                            result += db.insert(TABLE, null, offer);
                        }
                    } else {
                        result += db.insert(TABLE, null, offer);
                    }
                }
            }
            // Success is marked only after every entry has been written. If anything throws first,
            // endTransaction rolls back all deletes, updates and inserts of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return result;
    }

    /**
     * 清除广告的res数据
     */
    public synchronized long clearResult(String positionId, String offerId) {
        long result = 0;
        SQLiteDatabase db = openDatabase();
        ContentValues vs = new ContentValues();
        vs.put("res", "");
        result += db.update(TABLE, vs, "adPositionId=? and sourceType=? and (adId=? or adId=?)",
                new String[]{positionId, "1", offerId, "null"});
        closeDatabase();
        return result;
    }

    /**
     * @see StrategyStore#loadStrategies(String, boolean, String...)
     */
    public synchronized Map<String, AdSlot> loadStrategies(String unitId, String... positions) {
        return loadStrategies(unitId, false, positions);
    }

    /**
     * 获取已保存的策略
     *
     * @param acquireOnly  false 获取所有、true 仅获取sourceType为1且有素材的记录
     * @param unitId       调用方id
     * @param adPositionId 广告位id
     * @return 全部策略数据
     */
    public synchronized Map<String, AdSlot> loadStrategies(String unitId, boolean acquireOnly, String... adPositionId) {
        if (adPositionId == null || adPositionId.length == 0) {
            return null;
        }
        String[] selectionArgs = null;
        String columnPosition = "adPositionId";
        String columnSourceType = "sourceType";
        StringBuilder builder = new StringBuilder(adPositionId.length * 3);
        // Example: ids a and b give adPositionId=? OR adPositionId=? with the arguments [a, b].
        for (int i = 0; i < adPositionId.length; ++i) {
            builder.append(columnPosition).append("=?");
            if (i != adPositionId.length - 1) {
                builder.append(" OR ");
            }
        }
        if (acquireOnly) {
            // 来源条件需作用于全部广告位
            builder.insert(0, "(").append(")");
            builder.append(" AND ").append(columnSourceType).append("=?");
            List<String> list = JsonUtils.toList(adPositionId);
            // Added last to match the trailing sourceType placeholder.
            list.add("1");
            selectionArgs = list.toArray(new String[list.size()]);
        }
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(TABLE, null, builder.toString(),
                acquireOnly ? selectionArgs : adPositionId, null, null, null);
        Map<String, AdSlot> strategies = new HashMap<>();
        Map<String, PositionRecord> results = new HashMap<>();
        // Each row holds at most one offer. readStrategy returns null for a row it skips.
        while (cursor.moveToNext()) {
            PositionRecord result = readStrategy(cursor, acquireOnly);
            if (result == null) {
                continue;
            }
            PositionRecord record = results.get(result.adPositionId);
            if (record != null) {
                // The first record of a position keeps its code, message, session and times. Later
                // rows contribute only their offers.
                record.mergeOffers(result);
            } else {
                results.put(result.adPositionId, result);
            }
        }
        cursor.close();
        closeDatabase();
        // The result is keyed by the requested ids. A duplicated id writes the same entry again.
        for (String positionId : adPositionId) {
            PositionRecord result = results.get(positionId);
            if (result != null) {
                strategies.put(positionId, result.toStrategy(unitId, "2"));
            }
        }
        return strategies;
    }

    /**
     * Gathers one position's header fields and its offers while rows are read, until toStrategy
     * turns them into an AdSlot.
     */
    private static class PositionRecord {
        String adPositionId, sessionId, resCode, resMsg;
        long createdTimeInMS, interval;

        private List<AdInfo> offers;

        PositionRecord(String adPositionId) {
            this.adPositionId = adPositionId;
            this.offers = new ArrayList<>();
        }

        void addOffer(AdInfo offer) {
            offers.add(offer);
        }

        List<AdInfo> getOffers() {
            return offers;
        }

        /**
         * Takes only the other record's offers. Its header fields are dropped.
         */
        void mergeOffers(PositionRecord another) {
            if (another == null) return;
            List<AdInfo> newOffers = another.getOffers();
            if (newOffers == null || newOffers.size() == 0) return;
            offers.addAll(newOffers);
        }

        /**
         * A non-empty unitId takes precedence over the stored sessionId. Any resCode other than
         * "0", null included, attaches a StrategyException.
         */
        AdSlot toStrategy(String unitId, String resultType) {
            AdSlot strategy = new AdSlot(adPositionId);
            strategy.setValidDuration(interval);
            strategy.setExpireTime(createdTimeInMS);
            strategy.setUnitId(TextUtils.isEmpty(unitId) ? sessionId : unitId);
            if (!"0".equals(resCode)) {
                strategy.error = new StrategyException(resCode, resMsg);
            }
            strategy.setResultType(resultType);
            /** 按梯队等级分组，组内按梯队内序号排序 */
            if (this.offers != null && this.offers.size() > 0) {
                // Offers are grouped by getWeight, which readStrategy fills from echelonLevel, and
                // each group is ordered by getShowCount, filled from indexInEchelon. Example:
                // offers (2,1), (1,3), (1,0) give the groups [(1,0),(1,3)] and then [(2,1)].
                Map<Integer, List<AdInfo>> echelons = new HashMap<>();
                List<Integer> echelonIds = new ArrayList<>();
                // 用于排序
                for (AdInfo offer : this.offers) {
                    int echelonId = offer.getWeight();
                    List<AdInfo> echelon = echelons.get(echelonId);
                    if (echelon == null) {
                        echelon = new ArrayList<>();
                        echelons.put(echelonId, echelon);
                    }
                    // Each level is kept once, so the sorted list has one entry per group.
                    if (!echelonIds.contains(echelonId)) {
                        echelonIds.add(echelonId);
                    }
                    echelon.add(offer);
                }
                // 递增排序
                Collections.sort(echelonIds, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer eA, Integer eB) {
                        return eA - eB;
                    }
                });
                Comparator<AdInfo> comparator = new Comparator<AdInfo>() {
                    @Override
                    public int compare(AdInfo ofA, AdInfo ofB) {
                        return ofA.getShowCount() - ofB.getShowCount();
                    }
                };
                for (int echelonId : echelonIds) {
                    final List<AdInfo> echelon = echelons.get(echelonId);
                    // 组内递增排序
                    Collections.sort(echelon, comparator);
                    // Groups are added in ascending level order.
                    strategy.addAdGroup(echelon);
                }
            }
            return strategy;
        }
    }

    /**
     * 读取一条广告投放记录
     */
    private synchronized PositionRecord readStrategy(Cursor cursor, boolean acquireOnly) {
        if (cursor == null) return null;
        String adPositionId = cursor.getString(cursor.getColumnIndex("adPositionId")),
                // 广告位id
                offerId = cursor.getString(cursor.getColumnIndex("adId")),
                // 广告id
                sessionId = cursor.getString(cursor.getColumnIndex("sessionId")),
                // 会话id
                resCode = cursor.getString(cursor.getColumnIndex("resCode")),
                // 响应码
                resMsg = cursor.getString(cursor.getColumnIndex("resMsg")),
                // 响应消息
                sourceType = cursor.getString(cursor.getColumnIndex("sourceType")),
                // 物料来源
                className = cursor.getString(cursor.getColumnIndex("className")),
                // 广告类名
                classData = cursor.getString(cursor.getColumnIndex("classData")),
                // 广告类数据
                clickTracking = cursor.getString(cursor.getColumnIndex("clickTracking")),
                // 点击通知
                impressionTacking = cursor.getString(cursor.getColumnIndex("impressionTacking")),
                // 展示通知
                noFillingTacking = cursor.getString(cursor.getColumnIndex("noFillingTacking")),
                // 无填充通知
                downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl")),
                // 下载链接
                clickUrl = cursor.getString(cursor.getColumnIndex("clickUrl")),
                // 点击链接
                deepLink = cursor.getString(cursor.getColumnIndex("deepLink")),
                // 深度链接
                pkgName = cursor.getString(cursor.getColumnIndex("pkgName")),
                // 包名
                contentType = cursor.getString(cursor.getColumnIndex("contentType")),
                // 内容类型
                adType = cursor.getString(cursor.getColumnIndex("adType")),
                // 广告类型
                adList = cursor.getString(cursor.getColumnIndex("res")),
                // 复杂元素列表
                offerIdRandom = cursor.getString(cursor.getColumnIndex("bucketId")); // 分桶id
        long createdTimeInMS = cursor.getLong(cursor.getColumnIndex("createdTimeInMS")),
                // 创建时间戳
                offerCreatedTimeInMS = cursor.getLong(cursor.getColumnIndex("offerCreatedTimeInMS")),
                // offer创建时间戳
                interval = cursor.getLong(cursor.getColumnIndex("interval")),
                // 间隔
                expiredTime = cursor.getLong(cursor.getColumnIndex("expiredTime"));
        // 广告过期时间戳

        int echelonId = cursor.getInt(cursor.getColumnIndex("echelonLevel")),
                // 梯队等级
                showCount = cursor.getInt(cursor.getColumnIndex("indexInEchelon")),
                // 梯队内序号
                requestCount = cursor.getInt(cursor.getColumnIndex("weight")); // 权重

        if (TextUtils.isEmpty(adPositionId)) {
            return null;
        }

        // Parsed before the adId check, so acquireOnly can drop any row that yields no creatives,
        // even one without an offer.
        List<AdCreative> adCreatives = StrategyResponseConverter.parseNativeElements(JsonUtils.parseJson(adList));
        if (acquireOnly && (adCreatives == null || adCreatives.size() == 0)) {
            return null;
        }

        PositionRecord strategy = new PositionRecord(adPositionId);
        strategy.createdTimeInMS = createdTimeInMS;
        strategy.resCode = resCode;
        strategy.resMsg = resMsg;
        strategy.interval = interval;
        strategy.sessionId = sessionId;

        if (TextUtils.isEmpty(offerId)) {
            return strategy;
        }

        /** 广告id不为空时，创建广告*/
        AdInfo offer = new AdInfo();
        // Each column must feed the same accessor toContentValues reads it from. For example,
        // clickTracking is written from getClickUrls and read back through setClickUrls;
        // changing only one side swaps values on the round trip.
        offer.setAdChoice(offerId); // 广告id
        // toStrategy groups offers by getWeight and orders them by getShowCount, so these setters
        // carry echelonLevel and indexInEchelon.
        offer.setWeight(echelonId); // 梯队等级
        offer.setShowCount(showCount); // 梯队内序号
        offer.setCacheDuration(expiredTime); // 广告过期时间戳
        offer.setFetchTime(createdTimeInMS); // 创建时间戳
        offer.setFirstUseTime(offerCreatedTimeInMS); // offer创建时间戳
        offer.setStatus(sourceType); // 物料来源
        offer.setSourceId(classData); // 广告类数据
        offer.setClassName(className); // 广告类名
        offer.parseFormat(className, classData);
        offer.setClickUrls(JsonUtils.toStringList(clickTracking)); // 点击通知
        offer.setImpressionUrls(JsonUtils.toStringList(impressionTacking)); // 展示通知
        offer.setReportUrls(JsonUtils.toStringList(noFillingTacking)); // 无填充通知
        offer.setDescription(clickUrl); // 点击链接
        offer.setIconUrl(deepLink); // 深度链接
        offer.setTitle(downloadUrl); // 下载链接
        offer.setCtaText(pkgName); // 包名
        offer.setImageUrl(contentType); // 内容类型
        offer.setLayoutType(adType); // 广告类型
        offer.setCreatives(adCreatives); // 复杂元素列表
        offer.setAdId(offerIdRandom); // 分桶id
        offer.setLoadCount(requestCount); // 权重
        strategy.addOffer(offer);

        return strategy;
    }

    /**
     * 将AdSlot转换成多条数据库记录
     */
    private synchronized List<ContentValues> toContentValues(AdSlot strategy) {
        if (strategy == null) return null;
        List<ContentValues> result = new ArrayList<>();
        List<List<AdInfo>> offers = strategy.getAdGroups();
        if (offers != null && offers.size() != 0) {
            for (List<AdInfo> group : offers) {
                if (group != null && group.size() != 0) {
                    for (AdInfo of : group) {
                        // A rejected entry of the server's answer stays in its group as null.
                        if (of == null) continue;
                        ContentValues cv = new ContentValues();
                        /** 广告位id */
                        cv.put("adPositionId", strategy.getRequestId());
                        /** 创建时间戳 */
                        cv.put("createdTimeInMS", strategy.getExpireTime());
                        /** 错误码 */
                        if (strategy.error == null) {
                            // "0" is what toStrategy reads back as no error. resMsg is then left
                            // unset.
                            cv.put("resCode", "0");
                        } else {
                            cv.put("resCode", strategy.error.code);
                            cv.put("resMsg", strategy.error.message);
                        }
                        /** 间隔 */
                        cv.put("interval", strategy.getValidDuration());
                        /** 会话id */
                        cv.put("sessionId", strategy.getUnitId());
                        /** 广告id */
                        cv.put("adId", of.getAdChoice());
                        /** 梯队等级 */
                        cv.put("echelonLevel", of.getWeight());
                        /** 梯队内序号 */
                        cv.put("indexInEchelon", of.getShowCount());
                        /** 广告过期时间戳 */
                        cv.put("expiredTime", of.getCacheDuration());
                        /** 物料来源 */
                        cv.put("sourceType", of.getStatus());
                        /** 广告类数据 */
                        cv.put("classData", of.getSourceId());
                        /** 广告类名 */
                        cv.put("className", of.getClassName());
                        /** 点击通知 */
                        cv.put("clickTracking", JsonUtils.toJson(of.getClickUrls()));
                        /** 展示通知 */
                        cv.put("impressionTacking", JsonUtils.toJson(of.getImpressionUrls()));
                        /** 无填充通知 */
                        cv.put("noFillingTacking", JsonUtils.toJson(of.getReportUrls()));
                        /** 下载链接 */
                        cv.put("downloadUrl", of.getTitle());
                        /** 点击链接 */
                        cv.put("clickUrl", of.getDescription());
                        /** 深度链接 */
                        cv.put("deepLink", of.getIconUrl());
                        /** 包名 */
                        cv.put("pkgName", of.getCtaText());
                        /** 内容类型 */
                        cv.put("contentType", of.getImageUrl());
                        /** 广告类型 */
                        cv.put("adType", of.getLayoutType());
                        /** 复杂元素列表 */
                        cv.put("res", of.creativesToJson());
                        /** 分桶id */
                        cv.put("bucketId", of.getAdId());
                        /** 权重 */
                        cv.put("weight", of.getLoadCount());
                        result.add(cv);
                    }
                }
            }
        } else {
            // The empty adId makes readStrategy build a record without an offer. No sourceType is
            // set on this row.
            ContentValues cv = new ContentValues();
            /** 广告位标识 */
            cv.put("adPositionId", strategy.getRequestId());
            /** 广告id */
            cv.put("adId", "");
            /** 创建时间戳 */
            cv.put("createdTimeInMS", strategy.getExpireTime());
            /** 间隔 */
            cv.put("interval", strategy.getValidDuration());
            /** 会话id */
            cv.put("sessionId", strategy.getUnitId());
            /** 错误码 */
            if (strategy.error == null) {
                cv.put("resCode", "0");
            } else {
                cv.put("resCode", strategy.error.code);
                cv.put("resMsg", strategy.error.message);
            }
            result.add(cv);
        }
        return result;
    }

    private synchronized SQLiteDatabase openDatabase() {
        // The first open, or the first after the count fell back to zero, fetches the writable
        // database.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        // Fetches the handle again if it was closed while the count stayed positive.
        if (!database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    private synchronized void closeDatabase() {
        // The handle is closed only once every open has been matched. The <= also covers a count
        // pushed below zero by extra closes.
        if (openCount.decrementAndGet() <= 0) {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
}
