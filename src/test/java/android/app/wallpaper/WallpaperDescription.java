/*
 * Test-host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
 * class in its method signatures, and the SDK 35 android-all jar lacks it, so without this empty
 * class WallpaperManager can't load under Robolectric. Nothing uses it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
