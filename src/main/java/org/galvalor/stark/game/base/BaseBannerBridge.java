/*
 * Abstract surface the game's engine drives for a native banner: SDK initialization from either a
 * context or an activity, a readiness check, a load listener, teardown, and forwarding of activity
 * lifecycle steps. Implementations decide how each call is handled.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;

/**
 * What the game's engine calls for the native banner.
 */
public abstract class BaseBannerBridge {

    public abstract void initAdSdk(Context context);

    public abstract void initAdSdk(Activity activity);

    public abstract void destroyBanner(Activity activity);

    public abstract boolean isBannerReady();

    public abstract void setAdLoadListener(AdLoadListener adLoadListener);

    public abstract void onActivityCreated(Activity activity);

    public abstract void onActivityStarted(Activity activity);

    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityPaused(Activity activity);

    public abstract void onActivityStopped(Activity activity);
}
