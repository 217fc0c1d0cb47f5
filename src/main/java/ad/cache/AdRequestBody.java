/*
 * Builds the JSON body of an ad request for one or more position ids, and gives the endpoint, host
 * and content type that go with it. The constructor joins the ids with commas and builds the
 * parameter object once. writeTo writes that object as UTF-8 text and rebuilds it only if the
 * first build gave null. Every field except the ids and the request id comes from
 * RequestInfoFactory.
 */
package ad.cache;

import android.content.Context;
import android.text.TextUtils;

import ad.net.BaseRequest;
import ad.util.JsonUtils;
import app.request.RequestInfoFactory;
import okio.BufferedSink;
import okhttp3.MediaType;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 功能：广告请求参数封装类
 */

public class AdRequestBody extends BaseRequest {
    private Context context;
    private String requestId;
    private String channel;
    private String positionIds;
    private JSONObject params;

    /**
     * unitId is kept as channel and is used only to choose the endpoint.
     */
    public AdRequestBody(Context context, String requestId, String unitId, String... positionIds) {
        if (positionIds != null) {
        }
        this.context = context;
        this.requestId = requestId;
        this.channel = unitId;
        // Example: ids "a" and "b" become the single field value "a,b".
        this.positionIds = JsonUtils.join(",", positionIds);
        this.params = buildParams();
    }

    @Override
    public String getEndpoint() {
        // "15" selects the tracking source, "5" the tracking id, and any other value an empty
        // endpoint. channel must not be null, because switching on a null String throws
        // NullPointerException.
        switch (channel) {
            case "15":
                return RequestInfoFactory.getTrackingSource();
            case "5":
                return RequestInfoFactory.getTrackingId();
            default:
                return "";
        }
    }

    @Override
    public String getHost() {
        return RequestInfoFactory.getSdkName();
    }

    @Override
    public MediaType getContentType() {
        return MediaType.parse(RequestInfoFactory.getContentType());
    }

    @Override
    public void writeTo(BufferedSink sink) {
        try {
            // Any exception while writing is caught here, so the call returns normally.
            sink.writeString((params != null ? params : buildParams()).toString(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
        }
    }

    /**
     * 构建请求参数
     */
    private JSONObject buildParams() {
        JSONObject params = null;
        // If buildRequestInfo cannot be parsed, params stays null and null is returned. A failure
        // after that returns the object with the fields added up to that point.
        try {
            /** 请求通用信息 */
            params = new JSONObject(RequestInfoFactory.buildRequestInfo(context));
            /** 广告位id，一个或者多个，半角逗号分隔 */
            params.putOpt("adpid", positionIds);
            /** 网络类型 */
            params.putOpt("net", RequestInfoFactory.getNetworkTypeCode(context));
            /** 手机当前时间 */
            params.putOpt("localTime", RequestInfoFactory.getTimestamp());
            /** 手机当前时间时区 */
            params.putOpt("localZone", RequestInfoFactory.getTtlMinutes());
            /** 本次请求唯一标识 */
            params.putOpt("requestId", requestId);
            params.putOpt("COPPA", RequestInfoFactory.isLogEnabled() ? "1" : "0");
            /** 指定外网ip(eip) */
            String fakeEip = RequestInfoFactory.getInstallTime();
            // This field and fakeIp are sent only when non-empty.
            if (!TextUtils.isEmpty(fakeEip)) {
                params.putOpt("fakeEIp", fakeEip);
            }
            String fakeIp = RequestInfoFactory.getCountryCode();
            if (!TextUtils.isEmpty(fakeIp)) {
                params.putOpt("fakeIp", fakeIp);
            }
            /** 开启测试模式 */
            params.putOpt("ad_test", RequestInfoFactory.isTestMode() ? "1" : "0");
            /** 测试模式下的id */
            params.putOpt("testposid", RequestInfoFactory.getCarrierCode());

        } catch (Exception ignored) {
        }
        return params;
    }

}
