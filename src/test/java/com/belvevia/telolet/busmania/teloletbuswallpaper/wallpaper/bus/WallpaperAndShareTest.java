/*
 * Robolectric tests for the wallpaper and share actions, reached from grid long-press menus,
 * photo-screen menu items and photo long-presses. "Set as wallpaper" needs WRITE_EXTERNAL_STORAGE.
 * The tests check the copy written under Pictures/"Telolet Bus Mania Wallpaper", the
 * ACTION_ATTACH_DATA intent inside a "Set as" chooser, and the storage request with code 2 and its
 * rationale. They also check the direct WallpaperManager path when no installed app takes the
 * attach intent. Sharing is checked through the ACTION_SEND chooser, whose stream URI points at
 * the asset provider, and the provider itself is read through ContentResolver.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAndShareTest {
    /**
     * Appending an asset path, such as FOLDERS[0] + "bus_1.jpg", gives the URI the provider serves
     * for that asset.
     */
    private static final String PROVIDER = "content://com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.provider.FileAssetProvider/";
    /**
     * Index 0 holds the Gallery79354 assets and index 1 the Gallery79358 assets; bus_N.jpg is the
     * photo at position N-1.
     */
    private static final String[] FOLDERS = {"Gallery79354/gallery_562936_495624_79354/", "Gallery79358/gallery_562936_495624_79358/"};
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Permissions granted or denied on this application persist for the rest of a test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Long-presses the grid cell at the given position and picks the menu entry with that title.
     */
    private static void longPressCell(Activity grid, int position, String entry) {
        Screens.longPressAndPick(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position), entry);
    }

    /**
     * Same as above, but for the photo view on page 0 of the photo screen's pager.
     */
    private static void longPressPhoto(Activity photoScreen, String entry) {
        Screens.longPressAndPick(PhotoPagerTest.page(photoScreen, 0).findViewById(R.id.photo), entry);
    }

    /** The intent inside the chooser that the screen started last. */
    private static Intent offered(Activity activity, String chooserTitle) {
        // getNextStartedActivity consumes the recorded start, so each call checks the next intent;
        // if nothing was started, this is null and the next line throws.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Raw asset bytes, used as the expected content of copies and provider reads.
     */
    private byte[] asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private void assertCopied(String name, String assetPath) throws Exception {
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Telolet Bus Mania Wallpaper");
        assertArrayEquals(asset(assetPath), Files.readAllBytes(new File(folder, name).toPath()));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoRecordsItAndOffersItToSetAs() throws Exception {
        // Granted up front so the menu choice goes straight to copying, with no permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);

        final Activity grid = Screens.open(Gallery79354.class);
        longPressCell(grid, 1, "Set as wallpaper");
        // Copies are numbered within one test: wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg
        // and wallpaper3.jpg, across both grid and photo screens.
        assertCopied("wallpaper.jpg", FOLDERS[0] + "bus_2.jpg");
        final Intent attach = offered(grid, "Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // A data URI under the MediaStore images table shows the copy was recorded there, not
        // offered as a file.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        final Activity otherGrid = Screens.open(Gallery79358.class);
        longPressCell(otherGrid, 0, "Set as wallpaper");
        assertCopied("wallpaper1.jpg", FOLDERS[1] + "bus_1.jpg");
        assertEquals(Intent.ACTION_ATTACH_DATA, offered(otherGrid, "Set as").getAction());

        // Photo position 2 of gallery 0 corresponds to bus_3.jpg.
        final Activity photo = Screens.open(Gallery79354_Content.class, PhotoPagerTest.atPhoto(0, 2));
        shadowOf(photo).clickMenuItem(R.id.set_as_wallpaper);
        assertCopied("wallpaper2.jpg", FOLDERS[0] + "bus_3.jpg");
        assertEquals(Intent.ACTION_ATTACH_DATA, offered(photo, "Set as").getAction());

        // A copy that MediaStore already knows is offered under its row
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // Only _ID resolves, at column 0; every other column reads as absent.
                return MediaStore.Images.Media._ID.equals(column) ? 0 : -1;
            }

            @Override
            public int getInt(int column) {
                // Any row's id reads 42, so the expected data URI below ends in "/42".
                return 42;
            }

            // Closing does nothing, so the same cursor can serve more than one query.
            @Override
            public void close() {
            }
        });
        final Activity otherPhoto = Screens.open(Gallery79358_Content.class, PhotoPagerTest.atPhoto(1, 0));
        longPressPhoto(otherPhoto, "Set as wallpaper");
        assertCopied("wallpaper3.jpg", FOLDERS[1] + "bus_1.jpg");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", offered(otherPhoto, "Set as").getData().toString());
    }

    @Test
    public void withoutStorageTheScreenAsksWithCode2AndActsOnlyOnTheGrant() {
        // Grid screens reach the action by long-press, photo screens by the menu item.
        for (Class<? extends Activity> screen : Screens.GALLERY_SCREENS) {
            final Activity activity = Screens.open(screen);
            if (screen == Gallery79354.class || screen == Gallery79358.class) {
                longPressCell(activity, 0, "Set as wallpaper");
            } else {
                shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            }
            final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Code 2 is what the screen's onRequestPermissionsResult handling responds to.
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
            // Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS activity;
            // consuming it here leaves only the app's own starts for the checks that follow.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

            // After a denial, nothing may be started.
            activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The grant is made real on the application before the granted result is delivered, so
            // the two agree.
            shadowOf(app).grantPermissions(STORAGE);
            activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_ATTACH_DATA, offered(activity, "Set as").getAction());
            // Storage is denied again so the next screen in the loop starts without it.
            shadowOf(app).denyPermissions(STORAGE);
        }
    }

    @Test
    public void afterADenialARationaleComesFirstAndOnlyOkAsksAgain() {
        // Makes the screen behave as though the user had denied storage before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        final Activity activity = Screens.open(Gallery79358_Content.class, PhotoPagerTest.atPhoto(1, 0));
        // Cancel goes first and OK second, both on the same activity.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            final AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(rationale.isShowing());
            rationale.getButton(button).performClick();
            Screens.idle();
            // No request is recorded after Cancel, so the value stays null until OK is pressed.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, shadowOf(activity).getLastRequestedPermission() != null);
        }
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppToSetItTheWallpaperIsSetDirectlyAndTheChangeToasted() throws Exception {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.SET_WALLPAPER);
        // With checkActivities on, only intents that match a registered activity can be started,
        // so the attach intent finds no app.
        shadowOf(app).checkActivities(true);
        // The system's permission screen is the one app there is
        final ComponentName permissionScreen = new ComponentName("org.robolectric.permissioncontroller", "GrantPermissionsActivity");
        // The permission screen is registered for ACTION_REQUEST_PERMISSIONS with the DEFAULT
        // category, so permission requests still resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissionScreen);
        final IntentFilter permissionRequests = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        permissionRequests.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissionScreen, permissionRequests);
        final WallpaperManager wallpaper = WallpaperManager.getInstance(app);

        final Activity grid = Screens.open(Gallery79354.class);
        longPressCell(grid, 0, "Set as wallpaper");
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the change broadcast itself; the toast comes from the app's response to
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // Without SET_WALLPAPER the app asks for it, with the same code
        shadowOf(app).denyPermissions(Manifest.permission.SET_WALLPAPER);
        final Activity photo = Screens.open(Gallery79358_Content.class, PhotoPagerTest.atPhoto(1, 0));
        shadowOf(photo).clickMenuItem(R.id.set_as_wallpaper);
        final ShadowActivity.PermissionsRequest request = shadowOf(photo).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.SET_WALLPAPER}, request.requestedPermissions);
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() {
        final Activity grid = Screens.open(Gallery79358.class);
        longPressCell(grid, 2, "Share");
        final Intent send = offered(grid, "Share using");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Grid position 2 is bus_3.jpg in the Gallery79358 folder.
        assertEquals(Uri.parse(PROVIDER + FOLDERS[1] + "bus_3.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        final Activity photo = Screens.open(Gallery79354_Content.class, PhotoPagerTest.atPhoto(0, 1));
        shadowOf(photo).clickMenuItem(R.id.share);
        assertEquals(Uri.parse(PROVIDER + FOLDERS[0] + "bus_2.jpg"), offered(photo, "Share using").getParcelableExtra(Intent.EXTRA_STREAM));

        final Activity otherPhoto = Screens.open(Gallery79358_Content.class, PhotoPagerTest.atPhoto(1, 0));
        longPressPhoto(otherPhoto, "Share");
        assertEquals(Uri.parse(PROVIDER + FOLDERS[1] + "bus_1.jpg"), offered(otherPhoto, "Share using").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void providerServesTheAssetAndRefusesAMissingOne() throws Exception {
        final ContentResolver resolver = app.getContentResolver();
        final Uri photo = Uri.parse(PROVIDER + FOLDERS[0] + "bus_1.jpg");
        final byte[] bytes = asset(FOLDERS[0] + "bus_1.jpg");

        // A plain stream and a typed asset descriptor must both return the asset's exact bytes.
        try (InputStream in = resolver.openInputStream(photo)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        try (InputStream in = resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(photo));
        // A null projection must still return DISPLAY_NAME, SIZE and MIME_TYPE.
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("bus_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte length.
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }

        final Uri missing = Uri.parse(PROVIDER + FOLDERS[0] + "missing.jpg");
        try {
            resolver.openInputStream(missing);
            // Reaching this line means the missing asset was opened without an exception.
            fail();
        } catch (FileNotFoundException e) {
            // The exception message must include the requested URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }
}
