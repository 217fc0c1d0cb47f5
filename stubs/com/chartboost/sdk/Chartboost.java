// Stand-in for the Chartboost SDK: caches and shows ads by location; an empty location gets NO_AD_FOUND.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    static final Set<String> cachedRewardedVideos = new HashSet<>();
    static final Set<String> cachedInterstitials = new HashSet<>();
    static ChartboostDelegate delegate;
    static Activity hostActivity;
    static String appId;
    static boolean activityCallbacks = true;
    static CBLogging.Level loggingLevel = CBLogging.Level.INTEGRATION;

    /**
     * The signature is ignored here, while Chartboost uses it with the app id to identify the app.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        hostActivity = activity;
        Chartboost.appId = appId;
    }

    public static void setActivityCallbacks(boolean enabled) {
        activityCallbacks = enabled;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    /** Why a load of this location fails, or null when it fills. */
    private static CBError.CBImpressionError loadError(String location) {
        if (location == null || location.isEmpty()) {
            return CBError.CBImpressionError.NO_AD_FOUND;
        }
        return hostActivity == null || appId == null ? CBError.CBImpressionError.INTERNAL : null;
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                CBError.CBImpressionError error = loadError(location);
                if (error != null) {
                    delegate.didFailToLoadRewardedVideo(location, error);
                    return;
                }
                cachedRewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!cachedRewardedVideos.remove(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                // Display, click, a fixed reward of 1, close and dismiss all come at once with no
                // user action, unlike Chartboost, where the click and completion depend on the
                // viewer.
                delegate.didDisplayRewardedVideo(location);
                delegate.didClickRewardedVideo(location);
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didCloseRewardedVideo(location);
                delegate.didDismissRewardedVideo(location);
            }
        });
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                CBError.CBImpressionError error = loadError(location);
                if (error != null) {
                    delegate.didFailToLoadInterstitial(location, error);
                    return;
                }
                cachedInterstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!cachedInterstitials.remove(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                // Display, click, close and dismiss fire together here, while in Chartboost a
                // click needs the user.
                delegate.didDisplayInterstitial(location);
                delegate.didClickInterstitial(location);
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }
}
