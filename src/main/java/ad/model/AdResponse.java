/*
 * Holds a parsed ad response: a status code, a count, a message and the slots keyed by request id.
 * isError is true for every code except 1, so an unset code counts as an error. RemoteLoader then
 * reports totalCount as the error code and message as its text. putAd ignores empty keys and keeps
 * slots in insertion order; getAds stays null until the first slot is added.
 */
package ad.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求响应
 */
public class AdResponse {
    private int code;
    private int totalCount;
    private String message;
    private String detail;
    private Map<String, AdSlot> ads;

    public boolean isError() {
        return this.code != 1;
    }

    public void putAd(String key, AdSlot ad) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (ads == null) {
            ads = new LinkedHashMap<>();
        }
        ads.put(key, ad);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Map<String, AdSlot> getAds() {
        return ads;
    }
}
