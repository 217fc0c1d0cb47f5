/*
 * Turns an HTTP response body of ad strategy JSON into an AdResponse, with one AdSlot per
 * requested position id. parseResponse reads the body and hands it to parseStrategyResult with
 * mode "3". That method reads the top-level status fields and stops unless result is 1; otherwise
 * it builds each slot through parseUnitStrategy. Each slot holds ordered groups (echelons) of
 * AdInfo built by parseAdOrder, whose creatives come from parseNativeElements and
 * parseNativeItems. Server-side unit errors are stored on the slot as a StrategyException instead
 * of being thrown.
 */
package ad.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.net.Result;
import org.galvalor.stark.openapi.AdType;

import ad.model.AdCreative;
import ad.model.AdInfo;
import ad.model.AdResponse;
import ad.model.AdSlot;
import ad.net.ResponseConverter;
import ad.util.JsonUtils;

public class StrategyResponseConverter extends ResponseConverter<AdResponse> {
    /**
     * Only these ids are read from the data object; keys the server sends beyond them are ignored.
     */
    private List<String> positionIds;

    public StrategyResponseConverter(String... positionIds) {
        this.positionIds = JsonUtils.asList(positionIds);
    }

    @Override
    public Result<AdResponse> parseResponse(Response response) {
        String body = null;
        try {
            // On IOException body stays null, and parseStrategyResult treats null as empty and
            // returns a Result wrapping null.
            body = response.body().string();
        } catch (IOException e) {

        }

        // The mode string ends up on every slot through setResultType.
        return parseStrategyResult(positionIds, body, "3");
    }

    /**
     * 解析返回的JSON
     */
    public static Result<AdResponse> parseStrategyResult(List<String> positionIds, String result, String mode) {
        // Unreadable input gives a Result holding null. This differs from a server error, which
        // still yields an AdResponse carrying the error fields.
        if (TextUtils.isEmpty(result)) return new Result<>(null);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            return new Result<>(null);
        }

        int iresult = jsonObject.optInt("result");
        int errorCode = jsonObject.optInt("code");
        String errorMsg = jsonObject.optString("msg");
        String logId = jsonObject.optString("logId");

        AdResponse response = new AdResponse();
        // The server's "code" is kept through setTotalCount and "logId" through setDetail, so
        // readers must fetch them from those fields.
        response.setCode(iresult);
        response.setTotalCount(errorCode);
        response.setMessage(errorMsg);
        response.setDetail(logId);

        // Example: {"result":0,"code":3001} returns a response with these fields set and no slots.
        if (iresult != 1) {
            return new Result<>(response);
        }

        JSONObject dataObject = jsonObject.optJSONObject("data");
        // Without a data object every requested id is absent.
        if (dataObject == null) dataObject = new JSONObject();
        // requestId becomes each slot's unit id through setUnitId; optString gives "" when it is
        // absent.
        final String sessionId = dataObject.optString("requestId");

        if (positionIds != null && positionIds.size() > 0) {
            for (String pid : positionIds) {
                // An id missing from data gives a null unit, parseUnitStrategy returns null, and
                // putAd receives null for that id.
                JSONObject unit = dataObject.optJSONObject(pid);
                AdSlot adSlot = parseUnitStrategy(pid, unit, sessionId, mode);
                response.putAd(pid, adSlot);
            }
        }

        return new Result<>(response);
    }

    private static AdSlot parseUnitStrategy(String adPositionId, JSONObject unitJson, String sessionId, String mode) {
        if (TextUtils.isEmpty(adPositionId) || unitJson == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        AdSlot adSlot = new AdSlot(adPositionId);
        // The expire time is stamped with the parse time, and the valid duration converts
        // "interval" seconds to milliseconds: 300 becomes 300000. Error slots keep these values
        // too.
        adSlot.setExpireTime(now);
        adSlot.setUnitId(sessionId);
        adSlot.setResultType(mode);
        adSlot.setValidDuration(unitJson.optLong("interval") * 1000);
        // A missing resCode defaults to "0" and so counts as success.
        String resCode = unitJson.optString("resCode", "0");
        if (!"0".equals(resCode)) {
            adSlot.error = new StrategyException(resCode, unitJson.optString("resMsg"));
            return adSlot;
        }

        JSONArray echelons = unitJson.optJSONArray("adorder");
        if (echelons == null || echelons.length() == 0) {
            // "3202" turns into NETWORK_NO_FILL in both conversion methods of StrategyException.
            adSlot.error = new StrategyException("3202");
            return adSlot;
        }
        // Echelon numbers are the 1-based array index, and empty or non-array entries are skipped
        // without renumbering. Example: [[a],[],[b]] gives a echelon 1 and b echelon 3, with only
        // two groups added.
        for (int echelonIndex = 0; echelonIndex < echelons.length(); ++echelonIndex) {
            JSONArray adOrder = echelons.optJSONArray(echelonIndex);
            if (adOrder == null || adOrder.length() == 0) continue;

            ArrayList<AdInfo> adInfos = new ArrayList<>();
            for (int adIndex = 0; adIndex < adOrder.length(); ++adIndex) {
                JSONObject adJson = adOrder.optJSONObject(adIndex);
                AdInfo adInfo = parseAdOrder(adJson, now, echelonIndex + 1, adIndex + 1);
                // parseAdOrder may return null and the null is still added, so groups can hold
                // null entries while keeping each ad's 1-based position.
                adInfos.add(adInfo);
            }
            adSlot.addAdGroup(adInfos);
        }
        return adSlot;
    }

    private static AdInfo parseAdOrder(JSONObject adOrder, long createTime, int echelon, int indexInEchelon) {
        // An entry is rejected when it has no adId, has no cData, or has stype "2" with no cName.
        if (adOrder == null) return null;
        final String adId = adOrder.optString("adId");

        if (TextUtils.isEmpty(adId)) return null;

        AdInfo info = new AdInfo();
        String sType = adOrder.optString("stype");
        String cData = adOrder.optString("cData");
        if (TextUtils.isEmpty(cData)) {
            return null;
        }

        // For stype "1" a fixed adapter class name is used and any cName sent by the server is
        // ignored.
        String cName = "1".equals(sType) ? "org.galvalor.stark.athena.adapter.AthenaNative" : adOrder.optString("cName");
        if ("2".equals(sType) && TextUtils.isEmpty(cName)) {
            return null;
        }

        //记录offer创建时间
        if ("1".equals(sType)) {
            info.setFirstUseTime(System.currentTimeMillis());
        }

        JSONArray rawClickTracking = adOrder.optJSONArray("clickTrack");
        JSONArray rawImpressionTacking = adOrder.optJSONArray("viewTrack");
        JSONArray rawNoFillingTacking = adOrder.optJSONArray("eTrack");
        String downloadUrl = adOrder.optString("downloadUrl");
        String clickUrl = adOrder.optString("clickUrl");
        String deepLink = adOrder.optString("deepLink");
        String packageName = adOrder.optString("pkgname");
        String rawContentType = adOrder.optString("contentType");
        String rawBucketId = adOrder.optString("bucketId");
        String rCost = adOrder.optString("cost");
        int cost = 0;
        try {
            // A missing or non-numeric cost leaves cost at 0.
            cost = Integer.parseInt(rCost);
        } catch (Exception ignored) {
        }

        String contentType = AdType.TYPE_UNKNOW.typeName;
        try {
            JSONObject jb = new JSONObject(cData);
            // The unknown type name survives only if cData is not valid JSON; JSON without
            // "ad_type" makes optString return "", which replaces it.
            contentType = jb.optString("ad_type");
        } catch (JSONException ignored) {
        }

        JSONArray res = adOrder.optJSONArray("res");

        // expireTime arrives in seconds; 60 becomes a cache duration of 60000 ms.
        long adOrderExpireTime = adOrder.optLong("expireTime") * 1000;
        info.setCacheDuration(adOrderExpireTime);

        info.setStatus(sType);
        info.setSourceId(cData);
        info.setClassName(cName);
        info.parseFormat(cName, cData);
        info.setClickUrls(JsonUtils.toStringList(rawClickTracking));
        info.setImpressionUrls(JsonUtils.toStringList(rawImpressionTacking));
        info.setReportUrls(JsonUtils.toStringList(rawNoFillingTacking));
        // Source fields go into setters with unrelated names: downloadUrl into title, clickUrl
        // into description, deepLink into icon URL, package into CTA text, adId into ad choice,
        // bucketId into ad id and the raw contentType into image URL. Any reader of AdInfo must
        // follow the same mapping.
        info.setTitle(downloadUrl);
        info.setDescription(clickUrl);
        info.setIconUrl(deepLink);
        info.setCtaText(packageName);
        info.setAdChoice(adId);
        info.setAdId(rawBucketId);
        info.setImageUrl(rawContentType);
        info.setLayoutType(contentType);
        info.setCreatives(parseNativeElements(res));

        info.setFetchTime(createTime);
        // The echelon number is kept as weight, the 1-based position as show count and the cost as
        // load count.
        info.setWeight(echelon);
        info.setShowCount(indexInEchelon);
        info.setLoadCount(cost);

        return info;
    }

    public static List<AdCreative> parseNativeElements(JSONArray res) {
        // Returns null rather than an empty list when "res" is absent or empty.
        if (res == null || res.length() == 0) return null;
        List<AdCreative> elements = new ArrayList<>();
        for (int i = 0; i < res.length(); ++i) {
            JSONObject resJson = res.optJSONObject(i);
            if (resJson == null) continue;
            AdCreative creative = new AdCreative();

            long id = resJson.optLong("id");
            String label = resJson.optString("label");
            String desc = resJson.optString("desc");
            String icon = resJson.optString("icon");
            String cta = resJson.optString("cta");
            String adchoice = resJson.optString("adchoice");
            // "items" is read as a string and re-parsed. A nested JSON array value still works
            // because optString returns its text form.
            parseNativeItems(creative, resJson);
            creative.setCreativeId(id);
            creative.setLabel(label);
            creative.setDescription(desc);
            creative.setIconUrl(icon);
            creative.setCta(cta);
            creative.setAdChoice(adchoice);

            elements.add(creative);
        }

        return elements;
    }

    private static void parseNativeItems(AdCreative creative, JSONObject resJson) {
        if (creative == null || resJson == null) return;
        String items = resJson.optString("items");
        if (TextUtils.isEmpty(items)) return;
        JSONArray itemsJson = null;
        try {
            itemsJson = new JSONArray(items);
        } catch (JSONException e) {
        }

        // Unparsable or empty items leave the creative with no items, and the creative is still
        // added.
        if (itemsJson == null || itemsJson.length() == 0) return;

        for (int i = 0; i < itemsJson.length(); ++i) {
            JSONObject itemJson = itemsJson.optJSONObject(i);
            if (itemJson == null) continue;
            AdCreative.AdItem item = new AdCreative.AdItem();
            item.setType(itemJson.optString("type"));
            item.setItemId(itemJson.optLong("itmeId"));
            item.setContent(itemJson.optString("content"));
            creative.addItem(item);
        }
    }
}
