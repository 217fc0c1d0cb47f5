// Stand-in for the display.io SDK: a loaded interstitial; showing it reports display, click and dismiss.
package io.display.sdk.a;

import android.content.Context;

public class a_2 {
    private io.display.sdk.d.a_2 listener;
    private boolean shown;

    public boolean w_() {
        return !shown;
    }

    public void a(io.display.sdk.d.a_2 listener) {
        this.listener = listener;
    }

    public void b(Context context) {
        if (shown) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.a(this);
            listener.c(this);
            listener.d(this);
        }
    }
}
