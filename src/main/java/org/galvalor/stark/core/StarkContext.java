/*
 * Holds the application context in a static field; setContext stores the application context of
 * what it is given, or null.
 */
package org.galvalor.stark.core;

import android.content.Context;

/**
 * The application context, set by StarkSdk.init.
 */
public class StarkContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
