package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device allows the app to do.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * True when this device has no wallpaper, or doesn't let the app set it.
     */
    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
