// Stand-in for the Fyber InneractiveSDK: load error codes.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL,
    SERVER_INTERNAL_ERROR,
    CONNECTION_TIMEOUT,
    UNSPECIFIED
}
