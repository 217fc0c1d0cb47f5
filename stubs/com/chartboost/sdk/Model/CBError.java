// Stand-in for the Chartboost SDK: load errors.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL,
        INTERNET_UNAVAILABLE,
        TOO_MANY_CONNECTIONS,
        NO_AD_FOUND,
        INVALID_LOCATION
    }
}
