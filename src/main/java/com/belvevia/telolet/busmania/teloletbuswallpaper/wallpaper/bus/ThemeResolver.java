package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme resource an activity runs with: its own theme from the manifest, or else the
 * application's.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    public static int resolve(final Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
