/*
 * Registers a single ConsentReceiver on the application context for the three consent actions the
 * receiver handles. Registration happens only when registerActions is called, not in the
 * constructor.
 */
package app.consent;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ConsentRegistrar {

    /**
     * Uses the application context so the registration is not tied to an activity's lifetime.
     */
    private Context appContext;

    private ConsentReceiver receiver;

    public ConsentRegistrar(Context context) {
        this.appContext = context.getApplicationContext();
        receiver = new ConsentReceiver();
    }

    public void registerActions() {
        // Any exception during registration is caught and dropped, so the caller gets no signal
        // and no consent broadcasts are delivered.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("fantasy.google.ad.agree");
            filter.addAction("fantasy.google.ad.disagree");

            filter.addAction("action.fantasy.agree");
            // Not exported: only the app's own broadcasts reach it (the flag exists from Android 13).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
    }
}
