package org.galvalor.stark.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.ConfigFacade;
import app.consent.ConsentRegistrar;
import app.registry.AdapterRegistry;
import app.report.ReportScheduler;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkContext;

/**
 * SDK set-up: creates the listed adapters by class name and the SDK's own AthenaNative, keeps the
 * config, starts the consent receiver, the settings and the report tasks, and follows the app's
 * activities.
 */
public class StarkSdk {

    /** 1.0.0 */
    private static final int SDK_VERSION = 100;

    private static volatile boolean sInitialized;
    private static AdRequestConfig sConfig;
    private static String sProductTag;
    private static List<String> sAdapters = new ArrayList<>();

    /**
     * An adapter whose class is missing, is no BaseCustomNetWork or whose isSupport() is false is
     * skipped; the others are initialised and registered under their class name.
     */
    public static synchronized void init(Application application, AdRequestConfig config,
                                         String productTag) {
        if (sInitialized || application == null || config == null) {
            return;
        }
        StarkContext.setContext(application);
        sConfig = config;
        sProductTag = productTag;
        sAdapters = new ArrayList<>(config.getAdapters());
        // The strategy's own offers (stype "1") are served by AthenaNative, listed or not.
        if (!sAdapters.contains(AthenaNative.class.getName())) {
            sAdapters.add(AthenaNative.class.getName());
        }
        for (String className : sAdapters) {
            BaseCustomNetWork adapter = create(className);
            if (adapter != null) {
                adapter.init(application);
                AdapterRegistry.register(className, adapter);
            }
        }
        new ConsentRegistrar(application).registerActions();
        ConfigFacade.initialize();
        ReportScheduler.init(application);
        sInitialized = true;
    }

    private static BaseCustomNetWork create(String className) {
        try {
            Object adapter = Class.forName(className).getDeclaredConstructor().newInstance();
            if (adapter instanceof BaseCustomNetWork && ((BaseCustomNetWork) adapter).isSupport()) {
                return (BaseCustomNetWork) adapter;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Hands the activity to the listed adapters that init registered.
     */
    public static void registerAdapters(Activity activity, String... classNames) {
        if (activity == null || classNames == null) {
            return;
        }
        for (String className : classNames) {
            BaseCustomNetWork adapter = AdapterRegistry.getAdapter(className);
            if (adapter != null) {
                adapter.initActivity(activity);
            }
        }
    }

    public static SdkConfig getConfig() {
        AdRequestConfig config = sConfig;
        return config == null ? null : config.getSdkConfig();
    }

    public static AdLoaderFilter getAdLoaderFilter() {
        AdRequestConfig config = sConfig;
        return config == null ? null : config.getAdLoaderFilter();
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The tag init was given, or the app's package name before init.
     */
    public static String getProductTag(Context context) {
        if (!TextUtils.isEmpty(sProductTag) || context == null) {
            return sProductTag;
        }
        return context.getPackageName();
    }

    public static void onActivityCreated(Activity activity) {
        onActivityShown(activity);
    }

    /**
     * Started with no activity in front: the app comes back to the foreground.
     */
    public static void onActivityStarted(Activity activity) {
        if (activity != null && ActivityTracker.getInstance(activity).getCurrentActivity() == null) {
            ReportScheduler.onForeground();
        }
        onActivityShown(activity);
    }

    public static void onActivityResumed(Activity activity) {
        onActivityShown(activity);
    }

    /**
     * A paused activity stays current: an ad shown over it pauses it.
     */
    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
        if (activity != null) {
            ActivityTracker.getInstance(activity).onActivityStopped(activity);
        }
    }

    private static void onActivityShown(Activity activity) {
        if (activity != null) {
            ActivityTracker.getInstance(activity).onActivityShown(activity);
        }
    }
}
