/*
 * Shows the bundled asset images in a swipeable pager with optional captions, and lets the user
 * share the current image or set it as wallpaper. Page-change callbacks feed updateFragmentState,
 * which pushes the captions flag into the fragments the adapter has built, and that flag survives
 * recreation through the saved-state bundle. Setting a wallpaper runs from a menu through
 * checkStoragePermission, and sometimes onRequestPermissionsResult, into applyWallpaper.
 * applyWallpaper either streams the asset into WallpaperManager or exports it to storage and opens
 * a "set as" chooser. wallpaperPending is raised before a direct set and cleared by the
 * WALLPAPER_CHANGED receiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.ads.AdUnitIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery79354_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 by checkStoragePermission, while the direct request and onRequestPermissionsResult
     * use the literal 2, so all three must stay equal.
     */
    private int permissionRequestCode;
    int selectedIndex = -1;
    /**
     * Gates reading the starting page from the launching intent in onCreate.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity is constructed. It gates the context-menu entry, the
     * options-menu entry and applyWallpaper.
     */
    private boolean wallpaperAllowed = !DeviceSupport.isWallpaperDisabled();
    private boolean shareAllowed = true;
    private boolean captionsAllowed = false;
    /**
     * Reports success only for wallpaper sets this activity started, by checking wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a direct WallpaperManager set and cleared by the receiver or by a failed
     * set, so wallpaper changes from elsewhere stay silent.
     */
    private boolean wallpaperPending = false;
    /**
     * Java field initializers run in textual order and cannot forward-reference a later field, so
     * captionsAllowed must stay declared above this line.
     */
    private boolean captionsVisible = captionsAllowed;
    /**
     * Handed to every PhotoViewerFragment in getItem, so it must be assigned in onCreate before
     * the adapter builds pages.
     */
    private AdManager imageCache = null;

    private Uri exportPhotoToStorage(int index, boolean applyingWallpaper) {
        String assetPath = getPhotoAssetPath(index);
        File file = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot and starts at the last dot, so "a.b.jpg" gives
                // ".jpg" and a name without a dot gives "".
                String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // Wallpaper exports keep only the asset's extension under the base name
                // "wallpaper", and fall back to ".jpg" when the URI has no last segment.
                if (applyingWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // getExternalStoragePublicDirectory exists only from API 8, so older builds
                // assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Telolet Bus Mania Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Telolet Bus Mania Wallpaper");
                }
                if (!directory.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // output file throws IOException in the copy below.
                    directory.mkdirs();
                }
                String outputPath = directory.getAbsolutePath();
                if (outputPath != null) {
                    outputPath = uniqueFileUri(outputPath, fileName, extension);
                }
                Uri outputUri;
                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);
                    if (outputUri != null) {
                        file = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }
                if (file != null) {
                    try {
                        // openFd throws for assets packed compressed; that exception is an
                        // IOException and ends in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // The scan request lets MediaStore index the new file. It is only a
                        // broadcast, so the index may not be updated yet when applyWallpaper
                        // queries it right after.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);
                        // The URI is returned whether or not the copy succeeded. The scan
                        // broadcast is sent only after a successful copy; a failed copy is
                        // removed, so the caller finds no file to offer.
                        return outputUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deletes the partly written file so no truncated image is left behind.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return outputUri;
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String fileName, String extension) {
        String name = fileName + extension;
        File file = new File(directory, name);
        int i = 0;
        for (; file.exists(); file = new File(directory, name)) {
            i++;
            name = fileName + i + extension;
        }
        return "file://" + directory + File.separator + name;
    }

    /**
     * Shared entry point for the wallpaper action from both menus. The wallpaper is applied here
     * only when permission is already held; otherwise it is applied later from
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears when Android reports that the user declined earlier;
            // only its OK button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Cancel or dismiss leaves the permission unrequested and the
                            // wallpaper unset.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery79354_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                return;
                        }

                    }
                };
                (new AlertDialog.Builder(this))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // Uses the literal 2 rather than permissionRequestCode; both equal 2 at this
                // point.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Permission is already granted, so the wallpaper is applied at once.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The bounds check lets callers pass neighbours such as position + 1 past the last page.
     * instantiateItem returns the fragment the adapter already holds for the position or builds
     * one through getItem, and refreshes fragmentRefs along the way.
     */
    private void updateFragmentState(int index, boolean captionsVisible, boolean animateCaptions) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (frag != null) {
                frag.setCaptionVisible(captionsVisible, animateCaptions);
            }
        }
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks. A read or write failure is logged and
     * rethrown, so exportPhotoToStorage's handler deletes the file and shows the failure toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File outputFile) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            int bytesRead;
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            // read can return fewer bytes than the buffer holds, so only bytesRead bytes are
            // written; a 20,000-byte asset arrives as 8192, 8192 and 3616.
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, so they close on success and on failure; a
            // failure while closing is also rethrown.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Wraps the send intent in a chooser titled with share_using, and returns null when sharing is
     * off or the index has no asset.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = shareAllowed ? createShareActionIntent(index) : null;
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    private Intent createShareActionIntent(int index) {
        Intent intent = null;
        if (shareAllowed) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // The stream URI points at a content provider authority with the asset path
                // appended, so the receiving app reads through that provider and sharing never
                // asks for the storage permission.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.provider.FileAssetProvider/" + assetPath));
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Maps an index to its path inside the gallery asset folder, or "" when the index is out of
     * range or the array entry is blank. For example, entry "a.jpg" at index 0 gives
     * "Gallery79354/gallery_562936_495624_79354/a.jpg". getItem builds the same prefix, so the two
     * must stay in step.
     */
    private String getPhotoAssetPath(int index) {
        String[] assetFiles = getResources().getStringArray(R.array.Gallery79354_photo_files);
        if (index >= 0 && index < assetFiles.length && !"".equals(assetFiles[index])) {
            return "Gallery79354/gallery_562936_495624_79354/" + assetFiles[index];
        }
        return "";
    }

    /**
     * Does nothing when wallpaper is disabled. Otherwise it sets the image directly on old devices
     * without chooser support, or exports it and offers a chooser of apps that can use it.
     */
    private void applyWallpaper(int index) {
        if (wallpaperAllowed) {
            String assetFilePath = getPhotoAssetPath(index);
            // Older devices set the wallpaper directly instead of going through a chooser
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
                if (assetFilePath != "") {
                    InputStream inputStream = null;
                    try {
                        // Raised before setStream so that the WALLPAPER_CHANGED broadcast caused
                        // by this set shows the success toast.
                        wallpaperPending = true;
                        inputStream = getResources().getAssets().open(assetFilePath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(inputStream);
                        } finally {
                            // The inner finally closes the asset stream even when setStream
                            // throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change made elsewhere does not
                        // show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                String selectedItemPath = getPhotoAssetPath(index);
                if (wallpaperAllowed && selectedItemPath != "") {
                    // wallpaperAllowed is true on this path, so the export is always named
                    // "wallpaper" plus the asset's extension.
                    Uri outputUri = exportPhotoToStorage(index, wallpaperAllowed);
                    File outputFile = new File(outputUri.getPath());
                    String filePath = outputFile.getAbsolutePath();
                    Uri applyUri = null;
                    // Looks up the MediaStore row whose DATA column equals the exported absolute
                    // path; a hit yields a content URI ending in that row's _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        applyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (outputFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        applyUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (applyUri != null) {
                        String mimeType = "image/*";
                        Intent applyIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        applyIntent.setDataAndType(applyUri, mimeType);
                        applyIntent.putExtra("mimeType", mimeType);
                        // The read and write URI grants let the app picked in the chooser open the
                        // MediaStore image.
                        applyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        applyIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(applyIntent, getString(R.string.set_as_chooser_title));
                        // Starting the chooser in a new task keeps the picked app's screens out of
                        // this activity's back stack.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (PermissionHelper.isRequestNeeded()) {
                                PermissionHelper.request(this);
                            } else {
                                try {
                                    if (assetFilePath != "") {
                                        try {
                                            // The same pending-flag handshake as the direct branch
                                            // above, so the receiver can confirm success.
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetFilePath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the current page and the next one are partly on screen, so both get
        // the current caption state without animation; the bounds check ignores a next page past
        // the end.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Drops the pager's reference to the previous page's photo view before the new page takes
        // over.
        pager.currentPhotoView = null;
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79354_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Turns each unpinned detail style into its pinned counterpart and passes every other
        // style through unchanged.
        int resId = super.getDetailOverridesResId();
        return resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group IDs match the ones added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
     * 2 is accepted as handled but does nothing, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        boolean handled = true;
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareAllowed) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery79354_activity_title);
        Bundle intentExtras = null;
        // After recreation the saved flag is used, defaulting to visible if the key is missing; a
        // fresh start takes captionsAllowed, which is false.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        imageCache = AdManager.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the lifetime of the activity and paired with the unregister call in
        // onDestroy.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp margin between pages becomes 32px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The listener is attached before the jump to the intent's index, so that jump also runs
        // through onPageSelected.
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int index = -1;
            intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                // The launching screen passes the tapped image as index_position; when it is
                // absent or -1, the pager stays on the first page.
                index = intentExtras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // onDelayedAdLoad repeats this banner load into the same layout.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            // The group IDs used here (1 for wallpaper, 3 for share) are the values
            // onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Inflated items are removed when their feature is off, while share is added here in
            // code as an always-visible toolbar icon.
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; leaving the receiver registered past destruction
        // would leak the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                // Shares the current page through the same chooser intent that the context menu
                // uses.
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                return true;
            // Flips the captions flag, animates the change on the visible page and applies it
            // without animation to every other live fragment. Cleared weak references give null
            // and are skipped, and pages built later pick up the flag through getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentViewerIndex = this.pager.getCurrentItem();
                updateFragmentState(currentViewerIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment frag = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        frag = ref.get();
                    }
                    PhotoViewerFragment viewerFrag = (PhotoViewerFragment) frag;
                    if (i != currentViewerIndex && viewerFrag != null) {
                        viewerFrag.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 belongs to this activity. A denial or an empty result array leaves
        // the wallpaper unset, with no message.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read here as well as in onCreate, so the flag holds the saved value before the
            // superclass restores the fragments.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Reacts to every WALLPAPER_CHANGED broadcast but shows the toast only while wallpaperPending
     * is set, then clears the flag so the toast appears once per set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }

    /**
     * Builds one PhotoViewerFragment per entry in the photo files array. fragmentRefs weakly
     * tracks live fragments by position so the captions toggle can reach them without keeping
     * destroyed pages alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference so the captions toggle no longer reaches a fragment the
            // adapter has destroyed.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-reads the files array on each call, so the page count always equals its length.
            return getResources().getStringArray(R.array.Gallery79354_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] fileNames = resources.getStringArray(R.array.Gallery79354_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery79354_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery79354_photo_captions);
                // The files, titles and captions arrays are indexed by the same position, so they
                // must have equal lengths.
                if (fileNames != null && titles != null && captions != null) {
                    String file = fileNames[position];

                    // Passes the activity's current captions flag, so a newly built page matches
                    // the pages already showing.
                    return PhotoViewerFragment.newInstance("Gallery79354/gallery_562936_495624_79354/" + file, titles[position], captions[position], Gallery79354_Content.this.captionsVisible, Gallery79354_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                // Any older reference for this position is cleared and replaced, so each position
                // maps to the fragment most recently returned.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

}
