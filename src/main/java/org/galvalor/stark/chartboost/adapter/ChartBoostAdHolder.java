/*
 * Two public static fields, written by the adapters' show methods on the main thread and read by
 * their Chartboost delegates.
 */
package org.galvalor.stark.chartboost.adapter;

import app.interstitial.BaseInterstitialAd;
import app.reward.BaseRewardVideoAd;

/**
 * 持有最近展示的CB广告，Chartboost代理回调时根据广告位id把事件转发给它
 */

public class ChartBoostAdHolder {
    public static BaseRewardVideoAd rewardAd;
    public static BaseInterstitialAd interstitialAd;
}
