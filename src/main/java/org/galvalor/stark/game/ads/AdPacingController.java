/*
 * Decides when a placement's ad may be shown and calls back after a configured delay. scheduleAd
 * tries the page path first, which is limited by a per-placement show count. When that count
 * passes its limit, the count is reset and the call falls through to the reward path, which is
 * limited per period by an expiry time. Counters and the expiry time live in the game_d_file
 * shared preferences. The two pending flags stop a second delayed callback from being queued while
 * one is waiting.
 */
package org.galvalor.stark.game.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import shared.util.SharedPrefUtils;

import org.galvalor.stark.game.ads.config.GameAdConfig;
import org.galvalor.stark.game.base.AdCallback;
import org.galvalor.stark.game.util.TimeUtil;

public class AdPacingController {

    /**
     * Delayed tasks post to the main looper, so onReady always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());



    public boolean rewardDelayPending;

    public boolean pageDelayPending;


    public void scheduleAd(final Context context, final String placementId, final AdCallback callback) {

        if (callback == null) {
            return;
        }

        if (!GameAdConfig.getInstance().isPlacementEnabled(placementId)) {
            return;
        }


        // withinPageLimit only reads the count, resetting it to 0 when it is over the limit. The
        // count is raised only when the delayed task runs, so a call ignored because
        // pageDelayPending is set does not use up a show.
        if (withinPageLimit(context, placementId)) {

            //return the delay time of page ad
            final long pageAdDelay = GameAdConfig.getInstance().getPageAdDelay(placementId);
            if (pageDelayPending) {
                return;
            }
            pageDelayPending = true; //计时任务

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageDelayPending = false;
                    String key = "a_g_r_p_b_i_t" + placementId;
                    int cnt = SharedPrefUtils.getInt(context, "game_d_file",
                            key, 0);
                    cnt++;
                    SharedPrefUtils.putInt(context, "game_d_file",
                            key, cnt);
                    callback.onReady();
                }
            }, pageAdDelay);

        } else {
            if (canShowReward(context, placementId)) {
                long rewardAdDelay = GameAdConfig.getInstance().getRewardAdDelay(placementId);
                if (rewardDelayPending) {
                    return;
                }
                rewardDelayPending = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardDelayPending = false;
                        String key = "a_g_r_b_t" + placementId;
                        // Defaults to 1, as in canShowReward, so the first reward shown in a
                        // period stores 2.
                        int cnt = SharedPrefUtils.getInt(context, "game_d_file",
                                key, 1);
                        cnt++;
                        SharedPrefUtils.putInt(context, "game_d_file",
                                key, cnt);
                        callback.onReady();
                    }
                }, rewardAdDelay);
            }
        }
    }


    public boolean withinPageLimit(final Context context, final String placementId) { //显示page广告数量限制
        String key = "a_g_r_p_b_i_t" + placementId;
        int pageAdShowLimit = GameAdConfig.getInstance().getPageAdShowLimit(placementId);
        int pageLevelWinAdCount = SharedPrefUtils.getInt(context, "game_d_file",
                key, 0);
        pageLevelWinAdCount++;
        // Example: with a limit of 3 and a stored count of 3, 4 > 3 resets the count to 0 and
        // sends the call to the reward path. With a limit of 0, the page path is never taken.
        if (pageLevelWinAdCount > pageAdShowLimit) {
            SharedPrefUtils.putInt(context, "game_d_file",
                    key, 0);

            return false;
        }
        return true;
    }


    public boolean canShowReward(final Context context, final String placementId) {

        int adsAllMinutesCnt = GameAdConfig.getInstance().getRewardAdLimit(placementId);
        // A reward limit of 0 turns the reward path off for this placement.
        if (adsAllMinutesCnt == 0) {
            return false;
        }


        int rewardCount = SharedPrefUtils.getInt(context, "game_d_file",
                "a_g_r_b_t"+placementId, 1);


        long expireTime = SharedPrefUtils.getLong(context,
                "game_d_file",
                "g_d_m_r_a_r_t_t_r_t_24_t"+placementId, 0L);

        // A stored 0 means no expiry has been set yet, so the first check stores one from
        // TimeUtil.getNextResetTime.
        if (expireTime == 0) {
            expireTime = TimeUtil.getNextResetTime();

            SharedPrefUtils.putLong(context, "game_d_file",
                    "g_d_m_r_a_r_t_t_r_t_24_t"+placementId, expireTime);
        }

        // After the expiry passes, a new expiry is stored, the count goes back to its starting
        // value of 1, and the call is allowed.
        if (System.currentTimeMillis() > expireTime) {
            SharedPrefUtils.putLong(context, "game_d_file",
                    "g_d_m_r_a_r_t_t_r_t_24_t"+placementId, TimeUtil.getNextResetTime());
            SharedPrefUtils.putInt(context, "game_d_file",
                    "a_g_r_b_t"+placementId, 1);

            return true;
        } else {
            // Example: with a limit of 3, the counts 1 and 2 pass. After two rewards the stored
            // count is 3, and calls return false until the expiry passes.
            if (rewardCount < adsAllMinutesCnt){
                return true;
            }else {
                return false;
            }
        }
    }

    public void resetPageCount(Context context, String placementId) {
        String key = "a_g_r_p_b_i_t" + placementId;
        SharedPrefUtils.putInt(context, "game_d_file",
                key, 0);
    }
}
