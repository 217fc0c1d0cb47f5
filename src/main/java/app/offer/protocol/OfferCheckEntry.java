/*
 * Holds the decoded click-check reply, filled by CheckResponseParser; the field defaults stand
 * when parsing fails.
 */
package app.offer.protocol;

import java.util.ArrayList;

/**
 * 创意点击检查请求结果实体
 *
 */
public class OfferCheckEntry {


    /**
     * 是否成功获取响应
     */
    public boolean success = false;


    /**
     * 日志id
     */
    public String logId;


    /**
     * 错误码
     */
    public int errorCode = -1;


    /**
     * 错误描述
     */
    public String errorMsg;


    /**
     * 需要解析的resourceIds
     */
    public ArrayList<String> resourceIds;


    /**
     * Both conditions are needed: a fresh entry has errorCode -1 and success false, while a parsed
     * reply lacking the error code field yields 0 with success true, which counts as valid.
     */
    public boolean isValid() {
        return errorCode == 0 && success;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StarkOfferCheckEntry{");
        sb.append("isSuccess=").append(success);
        sb.append(", logId='").append(logId).append('\'');
        sb.append(", errorCode=").append(errorCode);
        sb.append(", errorMsg='").append(errorMsg).append('\'');
        sb.append(", offerResourceIdsList=").append(resourceIds);
        sb.append('}');
        return sb.toString();
    }


}
