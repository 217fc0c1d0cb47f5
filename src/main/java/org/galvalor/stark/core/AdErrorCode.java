/*
 * Enumerates load, strategy and offer outcomes, each with a numeric string code and a readable
 * message; toString joins the name, code and message. Codes are grouped by thousands: 0 for
 * success, the 1000s for failures inside the SDK, the 2000s for network and request failures, the
 * 3000s for strategy updates and the 4000s for offer updates.
 */
package org.galvalor.stark.core;

/**
 * Result of a load, a strategy update or an offer update. code is what the events log as
 * result_code_s; toString is the failure text passed on to the game.
 */
public enum AdErrorCode {
    /**
     * The only success value; every other constant describes a failure.
     */
    RESULT_0K("0", "ok"),

    /**
     * SDK-side failures: missing context, uninitialized source, cancelled or throttled loads, an
     * ad type already cached, and banner image problems.
     */
    UNSPECIFIED("1000", "unspecified error"),
    INTERNAL_ERROR("1001", "internal error"),
    MEDIATION_INTERNAL_ERROR("1002", "mediation internal error"),
    CONTEXT_ERROR("1003", "no usable context or activity"),
    AD_SOURCE_NOT_INIT("1004", "ad source not initialized"),
    LOADER_CANCEL("1005", "loader cancelled"),
    LOAD_TOO_FREQUENTLY("1006", "load too frequently"),
    ALREADY_CACHE_AD_TYPE("1007", "an ad of this type is already cached"),
    IMAGE_URL_EMPTY("1008", "image url empty"),
    IMAGE_DOWNLOAD_FAILURE("1009", "image download failure"),

    /**
     * Failures met while requesting or reported by the network: no fill, timeouts, bad parameters
     * or requests, null results, connection, server and HTTP errors, and signing failure.
     */
    NETWORK_NO_FILL("2000", "network no fill"),
    NETWORK_TIMEOUT("2001", "network timeout"),
    NETWORK_INVALID_PARAMETER("2002", "network invalid parameter"),
    NETWORK_INVALID_REQUEST("2003", "network invalid request"),
    NETWORK_RETURN_NULL_RESULT("2004", "network returned null result"),
    CONNECTION_ERROR("2005", "connection error"),
    SERVER_ERROR("2006", "server error"),
    ERROR_NETWORK("2007", "no network"),
    ERROR_HTTP_ERROR("2008", "http error"),
    ERROR_ZEUS_FAILED("2009", "request signing failed"),

    /**
     * Strategy update outcomes; several carry a server refusal naming what is missing or closed,
     * and 3001 and 3009 report a default strategy in use.
     */
    UPDATE_STRATEGY_FAIL("3000", "update strategy fail"),
    UPDATE_STRATEGY_FAIL_DEF("3001", "update strategy fail, default strategy used"),
    UPDATE_STRATEGY_FAIL_SERVER_SIGN_VALID("3002", "update strategy fail, invalid signature"),
    UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS("3003", "update strategy fail, ad source not exists"),
    UPDATE_STRATEGY_FAIL_SERVER_APP_NOT_EXISTS("3004", "update strategy fail, app not exists"),
    UPDATE_STRATEGY_FAIL_SERVER_POSITION_NOT_EXISTS("3005", "update strategy fail, position not exists"),
    UPDATE_STRATEGY_FAIL_SERVER_POSITION_STRATEGY_NOT_EXISTS("3006", "update strategy fail, position has no strategy"),
    UPDATE_STRATEGY_FAIL_SERVER_POSITION_IS_CLOSE("3007", "update strategy fail, position closed"),
    ERROR_UNIT_JIT_STOPPED("3008", "unit stopped"),
    ERROR_UNIT_JIT_STOPPED_V5DEF("3009", "unit stopped, default strategy"),
    ERROR_STRATEGY_JIT_CLOSE("3010", "strategy requests closed"),

    /**
     * Offer update outcomes, mirroring the strategy group; 4001 reports that a cached offer was
     * used instead.
     */
    UPDATE_OFFER_FAIL("4000", "update offer fail"),
    UPDATE_OFFER_FAIL_CACHE("4001", "update offer fail, cached offer used"),
    UPDATE_OFFER_FAIL_EXPIRED("4002", "update offer fail, offer expired"),
    UPDATE_OFFER_FAIL_INVALID("4003", "update offer fail, offer invalid"),
    UPDATE_OFFER_FAIL_SERVER_ADSOURCE_NOT_EXISTS("4004", "update offer fail, ad source not exists"),
    UPDATE_OFFER_FAIL_SERVER_APP_NOT_EXISTS("4005", "update offer fail, app not exists"),
    UPDATE_OFFER_FAIL_SERVER_POSITION_NOT_EXISTS("4006", "update offer fail, position not exists"),
    UPDATE_OFFER_FAIL_SERVER_POSITION_STRATEGY_NOT_EXISTS("4007", "update offer fail, position has no strategy"),
    UPDATE_OFFER_FAIL_SERVER_POSITION_IS_CLOSE("4008", "update offer fail, position closed");

    /**
     * Unique across the constants, written as a decimal string such as "2000".
     */
    public final String code;
    public final String message;

    AdErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Example: NETWORK_NO_FILL gives "NETWORK_NO_FILL [code = 2000], [message = network no fill]".
     */
    @Override
    public String toString() {
        return name() + " [code = " + code + "], [message = " + message + "]";
    }
}
