/*
 * Holds the decoded upload reply; UploadResponseParser sets success only after every field is
 * read, so on a parse failure errorCode stays 0 and only success tells the cases apart.
 */
package app.offer.protocol;

/**
 * 创意点击上报请求回复实体
 *
 */
public class OfferUploadEntry {


    /**
     * 是否上报成功
     */
    public boolean success = false;


    /**
     * 日志ID
     */
    public String logId;


    /**
     * 错误码
     */
    public int errorCode;


    /**
     * 错误描述
     */
    public String errorMsg;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StarkOfferUploadEntry{");
        sb.append("isSuccess=").append(success);
        sb.append(", logId='").append(logId).append('\'');
        sb.append(", errorCode=").append(errorCode);
        sb.append(", errorMsg='").append(errorMsg).append('\'');
        sb.append('}');
        return sb.toString();
    }


}
