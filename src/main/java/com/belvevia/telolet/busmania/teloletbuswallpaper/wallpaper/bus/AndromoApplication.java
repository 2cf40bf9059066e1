package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.app.Application;

/**
 * The application object, kept so that code without a context of its own, such as the asset
 * provider's error text, can reach the app's resources.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
