package org.galvalor.stark.openapi;

import android.content.Context;
import android.content.SharedPreferences;

import org.galvalor.stark.core.StarkContext;

/**
 * The user's ad consent, set by the consent broadcasts and kept across launches; the adapters
 * pass isAgreed() on to their networks. Unknown counts as not agreed.
 */
public class AdConsent {

    private static final String PREFS = "stark_consent";
    private static final String KEY_AGREED = "agreed";

    private static volatile Boolean sAgreed;

    public static void setAgreed(Context context, boolean agreed) {
        sAgreed = agreed;
        prefs(context).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public static boolean isAgreed() {
        Boolean agreed = sAgreed;
        if (agreed == null) {
            Context context = StarkContext.getContext();
            if (context == null) {
                return false;
            }
            agreed = prefs(context).getBoolean(KEY_AGREED, false);
            sAgreed = agreed;
        }
        return agreed;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
