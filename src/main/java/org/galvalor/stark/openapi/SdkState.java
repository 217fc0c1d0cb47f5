package org.galvalor.stark.openapi;

import android.content.Context;
import android.text.TextUtils;

import app.config.GlobalConfig;

/**
 * SDK state the strategy requests and the events read.
 */
public class SdkState {

    /**
     * Whether the unit is stopped by the settings (GlobalConfig.isPlacementEnabled).
     */
    public static boolean isUnitDisabled(Context context, String unitId) {
        return !GlobalConfig.getInstance(context).isPlacementEnabled(unitId);
    }

    /**
     * The SDK version every event logs.
     */
    public static long getSdkVersion() {
        return StarkSdk.getSdkVersion();
    }

    /**
     * Strategy requests are off while no strategy server URL is set.
     */
    public static boolean isStrategyOff() {
        SdkConfig config = StarkSdk.getConfig();
        return config == null || TextUtils.isEmpty(config.getTrackingId());
    }
}
