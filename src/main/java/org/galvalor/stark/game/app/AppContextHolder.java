package org.galvalor.stark.game.app;

import android.app.Application;
import android.content.Context;

/**
 * Set by the game before the bridges are used.
 */
public class AppContextHolder {
    public static Application application;

    public static Context context;
}
