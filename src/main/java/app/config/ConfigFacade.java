/*
 * Static shortcuts that fetch the process-wide GlobalConfig through the Stark context and convert
 * its stored values into the units callers need. Every method goes through getInstance, so
 * whichever one is called first creates the store. initialize only forces that creation early.
 */
package app.config;

import org.galvalor.stark.core.StarkContext;

public class ConfigFacade {

    public static void initialize() {
        GlobalConfig.getInstance(StarkContext.getContext());
    }

    public static long getExpiredMillis(String placementId) {
        // Minutes become milliseconds: the default 45 gives 45 * 60 * 1000 = 2,700,000. The
        // arithmetic is done in long because getExpiredMinutes returns long.
        return GlobalConfig.getInstance(StarkContext.getContext()).getExpiredMinutes(placementId) * 60 * 1000;
    }

    public static long getSourceMillis(String placementId) {
        // Seconds become milliseconds, so the default 30 gives 30,000.
        return GlobalConfig.getInstance(StarkContext.getContext()).getSourceSeconds(placementId) * 1000;
    }

    public static boolean isSwitchOn() {
        return GlobalConfig.getInstance(StarkContext.getContext()).isSwitchOn();
    }

    public static int getAdShowTimeoutMs() {
        return GlobalConfig.getInstance(StarkContext.getContext()).getAdShowTimeoutMs();
    }

    public static int getOfferUpdateCount() {
        return GlobalConfig.getInstance(StarkContext.getContext()).getOfferUpdateCount();
    }

    public static boolean isOfferEnabled() {
        return GlobalConfig.getInstance(StarkContext.getContext()).isOfferEnabled();
    }

    public static int getOfferUpdateIntervalMinutes() {
        return GlobalConfig.getInstance(StarkContext.getContext()).getOfferUpdateIntervalMinutes();
    }

    public static String getOfferUrl() {
        return GlobalConfig.getInstance(StarkContext.getContext()).getOfferUrl();
    }
}
