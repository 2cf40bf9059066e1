/*
 * Launches a screen by handing the given intent to the activity's startActivity, through one
 * static helper.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
