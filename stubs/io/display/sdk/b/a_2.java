// Stand-in for the display.io SDK: records the consent value, its kind and its time.
package io.display.sdk.b;

import android.content.Context;

public class a_2 {
    private static b_2 consent;
    private static String type;
    private static long time;

    public a_2(Context context) {
    }

    public void a(b_2 value, String consentType, long timestamp) {
        consent = value;
        type = consentType;
        time = timestamp;
    }
}
