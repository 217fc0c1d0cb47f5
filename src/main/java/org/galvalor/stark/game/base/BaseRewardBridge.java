/*
 * Abstract surface the game's engine drives for reward videos: SDK initialization, a readiness
 * check, showing, load and reward listeners, teardown and forwarding of activity lifecycle steps.
 * Two initAdSdk overloads take either a context or an activity, and each lifecycle method receives
 * the activity concerned. Implementations decide how each call is handled.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;

/**
 * What the game's engine calls for reward videos.
 */
public abstract class BaseRewardBridge {

    public abstract void initAdSdk(Context context);

    public abstract void initAdSdk(Activity activity);

    public abstract void destroyReward(Activity activity);

    public abstract boolean showReward();

    public abstract boolean isRewardReady();

    public abstract void setAdLoadListener(AdLoadListener adLoadListener);

    public abstract void setRewardListener(GameRewardAdListener adListener);

    public abstract void onActivityCreated(Activity activity);

    public abstract void onActivityStarted(Activity activity);

    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityPaused(Activity activity);

    public abstract void onActivityStopped(Activity activity);
}
