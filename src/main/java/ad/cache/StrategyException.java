/*
 * Holds a string result code and a message from a strategy fetch and translates the code into
 * AdErrorCode values. There are two parallel switch tables: toAdErrorCode for strategy updates and
 * toOfferErrorCode for offer updates. They share most codes but differ in a few, and any code
 * neither table lists falls back to a generic failure value. StrategyResponseConverter builds
 * these from a unit's resCode, or with "3202" when a unit has no ad order.
 */
package ad.cache;

import org.galvalor.stark.core.AdErrorCode;

/**
 * Extends Throwable directly rather than Exception, so a catch (Exception e) block will not catch
 * it; callers must catch it by name or catch Throwable.
 */
public class StrategyException extends Throwable {
    /**
     * Prepended to the text that toString builds.
     */
    private static String prefix = "";
    /**
     * Must be non-null before either conversion method is called, because a Java switch on a null
     * String throws NullPointerException.
     */
    public String code;
    public String message;

    public StrategyException(String code) {
        // Delegates with an empty message, so message is never null when built through this
        // constructor.
        this(code, "");
    }

    public StrategyException(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public AdErrorCode toAdErrorCode() {
        AdErrorCode ret;
        // Example: "3007" gives UPDATE_STRATEGY_FAIL_SERVER_POSITION_STRATEGY_NOT_EXISTS. "3204"
        // and "3205" are listed but fall into default, the same as an unlisted code like "9999",
        // giving UPDATE_STRATEGY_FAIL.
        switch (code) {
            case "3003":
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS;
                break;
            case "3202":
                ret = AdErrorCode.NETWORK_NO_FILL;
                break;
            case "1102":
                //验签不正确
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_SIGN_VALID;
                break;
            // "2001", "2002" and "3203" all end in NETWORK_RETURN_NULL_RESULT, and "1000" and
            // "1101" both end in SERVER_ERROR.
            case "2002":
            case "2001":
                ret = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                break;
            case "1101":
                ret = AdErrorCode.SERVER_ERROR;
                break;
            case "3201":
                ret = AdErrorCode.CONNECTION_ERROR;
                break;
            case "3203":
                ret = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                break;
            case "3206":
                ret = AdErrorCode.NETWORK_TIMEOUT;
                break;
            case "2000":
                ret = AdErrorCode.NETWORK_INVALID_PARAMETER;
                break;
            case "3209":
                ret = AdErrorCode.ERROR_HTTP_ERROR;
                break;
            case "3207":
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_DEF;
                break;
            case "1000":
                ret = AdErrorCode.SERVER_ERROR;
                break;
            case "3001"://广告位不存在
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_POSITION_NOT_EXISTS;
                break;
            case "3002"://App不存在
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_APP_NOT_EXISTS;
                break;
            case "3211":
                ret = AdErrorCode.ERROR_ZEUS_FAILED;
                break;
            case "3004":
            case "3007"://广告位不存在策略
            case "3005":
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_POSITION_STRATEGY_NOT_EXISTS;
                break;
            case "3006"://广告位已停用
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_POSITION_IS_CLOSE;
                break;
            // "3008", "3009", "3207" and "3212" appear only in this table; toOfferErrorCode sends
            // them to its default.
            case "3008":
                ret = AdErrorCode.ERROR_UNIT_JIT_STOPPED;
                break;
            case "3009":
                ret = AdErrorCode.ERROR_UNIT_JIT_STOPPED_V5DEF;
                break;
            case "3210":
                ret = AdErrorCode.ERROR_NETWORK;
                break;
            case "3212":
                ret = AdErrorCode.ERROR_STRATEGY_JIT_CLOSE;
                break;
            case "3204":
            case "3205":
            default:
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL;
        }
        return ret;
    }

    /**
     * Same shape as toAdErrorCode, but position, app and adsource errors map to the
     * UPDATE_OFFER_FAIL variants. "3208" maps only here. "1102" still gives the strategy
     * sign-check code. Example: "3008" has no case here and so becomes UPDATE_OFFER_FAIL.
     */
    public AdErrorCode toOfferErrorCode() {
        AdErrorCode ret;
        switch (code) {
            case "3003":
                ret = AdErrorCode.UPDATE_OFFER_FAIL_SERVER_ADSOURCE_NOT_EXISTS;
                break;
            case "3202":
                ret = AdErrorCode.NETWORK_NO_FILL;
                break;
            case "1102":
                //验签不正确
                ret = AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_SIGN_VALID;
                break;
            case "2002":
            case "2001":
                ret = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                break;
            case "1101":
                ret = AdErrorCode.SERVER_ERROR;
                break;
            case "3201":
                ret = AdErrorCode.CONNECTION_ERROR;
                break;
            case "3203":
                ret = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                break;
            case "3206":
                ret = AdErrorCode.NETWORK_TIMEOUT;
                break;
            case "2000":
                ret = AdErrorCode.NETWORK_INVALID_PARAMETER;
                break;
            case "3209":
                ret = AdErrorCode.ERROR_HTTP_ERROR;
                break;
            case "3208":
                ret = AdErrorCode.UPDATE_OFFER_FAIL_CACHE;
                break;
            case "1000":
                ret = AdErrorCode.SERVER_ERROR;
                break;
            case "3001"://广告位不存在
                ret = AdErrorCode.UPDATE_OFFER_FAIL_SERVER_POSITION_NOT_EXISTS;
                break;
            case "3002"://App不存在
                ret = AdErrorCode.UPDATE_OFFER_FAIL_SERVER_APP_NOT_EXISTS;
                break;
            case "3211":
                ret = AdErrorCode.ERROR_ZEUS_FAILED;
                break;
            case "3004":
            case "3007"://广告位不存在策略
            case "3005":
                ret = AdErrorCode.UPDATE_OFFER_FAIL_SERVER_POSITION_STRATEGY_NOT_EXISTS;
                break;
            case "3006"://广告位已停用
                ret = AdErrorCode.UPDATE_OFFER_FAIL_SERVER_POSITION_IS_CLOSE;
                break;
            case "3210":
                ret = AdErrorCode.ERROR_NETWORK;
                break;
            case "3204":
            case "3205":
            default:
                ret = AdErrorCode.UPDATE_OFFER_FAIL;
        }
        return ret;
    }

    /**
     * True only for the exact string "3008". "3009", although toAdErrorCode maps it to a
     * JIT-stopped variant, returns false.
     */
    public boolean isJitStopped() {
        return "3008".equals(code);
    }


    /**
     * Example: code "3202" with an empty message yields prefix followed by " [code = 3202],
     * [message = ]".
     */
    @Override
    public String toString() {
        return prefix +
                " [code = " + code + "]" +
                ", [message = " + message + "]";
    }
}
