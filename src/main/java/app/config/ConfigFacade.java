package app.config;

import org.galvalor.stark.core.StarkContext;

public class ConfigFacade {

    public static void initialize() {
        GlobalConfig.getInstance(StarkContext.getContext());
    }

    public static long getExpiredMillis(String placementId) {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkContext.getContext());
        return globalConfig.getExpiredMinutes(placementId) * 60 * 1000;
    }

    public static long getSourceMillis(String placementId) {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkContext.getContext());
        return globalConfig.getSourceSeconds(placementId) * 1000;
    }

    public static boolean isSwitchOn() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkContext.getContext());
        return globalConfig.isSwitchOn();
    }

    public static int getAdShowTimeoutMs() {
        GlobalConfig config = GlobalConfig.getInstance(StarkContext.getContext());
        return config.getAdShowTimeoutMs();
    }

    public static int getOfferUpdateCount() {
        GlobalConfig config = GlobalConfig.getInstance(StarkContext.getContext());
        return config.getOfferUpdateCount();
    }

    public static boolean isOfferEnabled() {
        GlobalConfig config = GlobalConfig.getInstance(StarkContext.getContext());
        return config.isOfferEnabled();
    }

    public static int getOfferUpdateIntervalMinutes() {
        GlobalConfig config = GlobalConfig.getInstance(StarkContext.getContext());
        return config.getOfferUpdateIntervalMinutes();
    }

    public static String getOfferUrl() {
        GlobalConfig config = GlobalConfig.getInstance(StarkContext.getContext());
        return config.getOfferUrl();
    }
}
