// Stand-in for the Fyber InneractiveSDK: SDK set-up with the app key and consent.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    static String appId;
    static boolean gdprConsent;

    public static void initialize(Context context, String appId) {
        InneractiveAdManager.appId = appId;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static void destroy() {
        appId = null;
    }
}
