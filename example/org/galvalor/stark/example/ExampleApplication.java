package org.galvalor.stark.example;

import android.app.Application;

import org.galvalor.stark.game.app.AppContextHolder;

/**
 * The game's Application: hands itself to the game layer before any bridge is used.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.application = this;
        AppContextHolder.context = this;
    }
}
