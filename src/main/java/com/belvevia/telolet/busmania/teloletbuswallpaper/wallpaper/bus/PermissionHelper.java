package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * What setting the wallpaper needs from the system.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True when an app offers to take a picture through the "Set as" chooser. Old systems without
     * one get the wallpaper set directly.
     */
    public static boolean isChooserSupported() {
        final Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(setAs, 0).isEmpty();
    }

    /**
     * True while the app lacks SET_WALLPAPER, which must be asked for before the wallpaper can be
     * set directly.
     */
    public static boolean isRequestNeeded() {
        return ContextCompat.checkSelfPermission(AndromoApplication.getInstance(), Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for SET_WALLPAPER with request code 2, so that the screen's onRequestPermissionsResult
     * sets the wallpaper on the grant.
     */
    public static void request(final Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SET_WALLPAPER}, 2);
    }
}
