/*
 * Shows the gallery's photos, stored as app assets, as a grid of square thumbnails and lets the
 * user open, set as wallpaper or share each one. onCreate sizes the thumbnails from the display
 * and wires a RecyclerView to ThumbnailAdapter. The adapter's holders send taps back through
 * PhotoSelectionListener.openPhoto and context-menu picks to onContextItemSelected. A wallpaper
 * pick first passes a write-storage permission check, keeping the position in selectedItemId
 * across the request. setAsWallpaper then either copies the asset into the public Pictures folder
 * and offers it to a "set as" chooser, or streams it straight into WallpaperManager, setting
 * wallpaperPending for WallpaperChangeReceiver.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.ads.AdUnitIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photos of the gallery as a grid of thumbnails. A photo can be opened,
 * set as wallpaper or shared through its context menu.
 */
public class Gallery79358 extends AndromoActivity implements PhotoSelectionListener {
    /**
     * Shared helper that isParentReachable asks whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper reachabilityChecker = new AndromoActivity.NavigationHelper();
    /**
     * Private and never reassigned, so the share action stays on. Like wallpaperEnabled it is
     * static so the static nested ViewHolder can read it.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads. When false, no wallpaper menu entry is offered and
     * setAsWallpaper does nothing.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
    /**
     * -1 means no theme resolved yet; onCreate resolves it only while it is still -1.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int pendingPosition = -1;
    /**
     * Set only just before a direct WallpaperManager.setStream call and cleared on failure or by
     * WallpaperChangeReceiver, so the success toast follows only that path.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    ThumbnailAdapter adapter;
    /**
     * Pixel side of each square cell; both this and columnCount are computed in onCreate from the
     * display size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 gives a grid with spacing; 0 or any other value gives a single-column linear list without
     * spacing.
     */
    private int layoutMode = 1;

    /**
     * Supplies one cell per entry of the thumbnail index array, loading each thumbnail from assets
     * through the image loader with a per-cell callback.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private AdManager imageLoader = null;
        private int thumbnailSize;
        Resources resources;
        String[] fileNames;
        /**
         * Adapter positions also index the activity's full-size photo array in getPhotoPath, so
         * the two arrays must line up entry for entry.
         */
        int indexArrayId = R.array.Gallery79358_photo_index_files;
        private PhotoSelectionListener itemListener;

        public ThumbnailAdapter(Context context, final int size, final PhotoSelectionListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = AdManager.getInstance(context);
            resources = context.getResources();

            // Read once here, so the item count is fixed for the adapter's lifetime.
            fileNames = resources.getStringArray(indexArrayId);

            thumbnailSize = size;
            itemListener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ThumbnailViewHolder.
            final ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
            if (holder == null || holder.thumbnail == null) {
                return;
            }

            // Same asset folder prefix that getPhotoPath uses for the full-size files.
            final String fileName = "Gallery79358/gallery_562936_495624_79358/" + fileNames[position];
            final ThumbnailLoader imageLoadListener = new ThumbnailLoader(holder.thumbnail, fileName);
            // The tag marks the view as waiting for fileName. It is cleared when getDrawable returns
            // a bitmap at once.
            holder.thumbnail.setTag(fileName);
            // A non-null result is shown at once. On null the view keeps its tag, and the image is
            // left to imageLoadListener, which was given both the view and the file name.
            final BitmapDrawable bitmap = imageLoader.getDrawable(fileName, imageLoadListener);
            if (bitmap != null) {
                holder.thumbnail.setImageDrawable(bitmap);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size and the activity as its listener.
            return new ThumbnailViewHolder(v, thumbnailSize, itemListener);
        }

        /**
         * Holds one thumbnail cell. It forwards taps to openPhoto and builds the long-press menu
         * for the cell's position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoSelectionListener listener;

            public ThumbnailViewHolder(final View itemView, final int thumbnailSize, final PhotoSelectionListener listener) {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);

                // The context menu is only registered when at least one action is enabled;
                // otherwise a long press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square: width and height both equal the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                if (listener != null) {
                    // The position is read at click time, so it matches the item now shown in this
                    // recycled holder.
                    final int position = getAdapterPosition();
                    listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v,
                                                  final ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item's id carries the adapter position, and its group id selects the
                // action: 1 for wallpaper, 3 for share. onContextItemSelected decodes both.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Listens for the system's wallpaper-changed broadcast. A toast appears only while
     * wallpaperPending is set, so a change made through the chooser or elsewhere shows nothing
     * unless the flag is still set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhotoToGallery(final int index, final boolean createUniqueName) {

        final String assetName = getPhotoPath(index);
        final Uri targetUri;

        if (assetName != "") {

            // The asset path is parsed only to take its last segment as the file name.
            Uri uri = Uri.parse(assetName);

            if (uri == null) {
                return null;
            }

            String fileExtension;
            String fileName = uri.getLastPathSegment();
            // The extension keeps its dot, so "bus.jpg" gives ".jpg"; a name without a dot has
            // no extension.
            fileExtension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

            // Example: asset "buses/bus.jpg" with createUniqueName gives base "wallpaper" and
            // extension ".jpg". Without it, the name stays "bus.jpg". An empty segment falls back
            // to "wallpaper.jpg" or "image.jpg".
            if (createUniqueName) {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    fileExtension = ".jpg";
                } else {
                    fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                    fileName = "wallpaper";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }
            }

            final File path;

            // API 8 and newer ask the platform for the public Pictures directory; older versions
            // build the same folder under the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Telolet Bus Mania Wallpaper");
            } else {
                path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Telolet Bus Mania Wallpaper");
            }

            // If the folder cannot be created, opening the output file later throws an
            // IOException, which the catch below handles.
            if (!path.exists()) {
                //noinspection ResultOfMethodCallIgnored
                path.mkdirs();
            }

            String uniqueFileUri = path.getAbsolutePath();

            if (uniqueFileUri != null) {
                uniqueFileUri = Gallery79358.makeUniqueFileUri(uniqueFileUri, fileName, fileExtension);
            }

            final File file;

            if (uniqueFileUri != null) {
                targetUri = Uri.parse(uniqueFileUri);

                if (targetUri != null) {
                    file = new File(targetUri.getPath());
                } else {
                    file = null;
                }
            } else {
                targetUri = null;
                file = null;
            }

            if (file != null) {
                AssetFileDescriptor descriptor;
                try {
                    // openFd only works for assets stored uncompressed; a compressed asset throws
                    // an IOException here and ends in the catch.
                    descriptor = getResources().getAssets().openFd(assetName);
                    copyAssetToFile(descriptor, file);
                    // The scan lets the MediaStore index the new file, which setAsWallpaper
                    // queries right after this returns.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                } catch (IOException e) {
                    // Copy errors are printed and not rethrown, and targetUri is returned either
                    // way; a failed copy is removed, so the caller finds no file to offer.
                    e.printStackTrace();
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            return null;
        }

        return targetUri;
    }

    /**
     * Find a unique file name in the specified path, based on a filename and a default extension
     *
     * @param path       destination path
     * @param fileName   filename
     * @param defaultExt default extension
     * @return file URI
     */
    private static String makeUniqueFileUri(final String path, final String fileName, final String defaultExt) {
        // The counter starts at 0 and is incremented before use, so the first suffix is 1.
        // Example: with wallpaper.jpg and wallpaper1.jpg present, it returns wallpaper2.jpg. The
        // loop runs until a free name is found.
        int count = 0;
        String filenameWithExt = fileName + defaultExt;
        File file = new File(path, filenameWithExt);

        while (file.exists()) {
            filenameWithExt = fileName + (++count) + defaultExt;
            file = new File(path, filenameWithExt);
        }
        return "file://" + path + File.separator + filenameWithExt;
    }

    /**
     * Copies a file from the assets directory to the given file
     *
     * @param descriptor AssetFileDescriptor to read from
     * @param file       Outputfilename
     * @throws IOException if reading or writing fails
     */
    private static void copyAssetToFile(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            // The copy moves 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];

            is = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            int read;

            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed whether the copy succeeded or not. An exception thrown while
            // closing replaces any exception from the copy.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with this activity and the "material" argument.
        return reachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    public final void openPhoto(final int index) {
        try {
            // The detail screen is looked up by name at runtime. If the class cannot be found, the
            // tap does nothing.
            Class<?> detailClass = Class.forName("com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.Gallery79358_Content");
            Intent detailIntent = new Intent(this, detailClass);

            // CLEAR_TOP reuses an existing detail screen in the task, clearing any activities
            // above it; "index_position" tells it which photo to show.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", index);

            ActivityNavigator.start(this, detailIntent);
        } catch (ClassNotFoundException e) {
            return;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79358_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    int requestCode; // request code used when the permission is requested from the rationale dialog
    /**
     * Keeps the position chosen in the context menu across the permission request, for
     * onRequestPermissionsResult to use.
     */
    private int selectedItemId;
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the adapter position stored by ThumbnailViewHolder.onCreateContextMenu;
        // -1 is passed up unhandled.
        final int position = item.getItemId();

        if (position != -1) {
            // Group 1 is wallpaper and group 3 is share; group 2 is consumed with no action, and
            // other groups go to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestCode = 2;
                        selectedItemId = position;
                        // Permission has not been granted and must be requested.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Provide an additional rationale to the user if the permission was not granted
                            // and the user would benefit from additional context for the use of the permission.
                            // For example if the user has previously denied the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                final String message = getString(R.string.file_save_permission_request);

                                // One listener serves both buttons, but only the positive button
                                // requests the permission; cancel just closes the dialog.
                                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int button) {
                                        switch (button) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request the permission. The result will be received in onRequestPermissionResult().
                                                ActivityCompat.requestPermissions(Gallery79358.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        requestCode);
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, okListener)
                                        .setNegativeButton(android.R.string.cancel, okListener)
                                        .create()
                                        .show();
                            } else {
                                // Request the permission. The result will be received in onRequestPermissionResult().
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set without a
                            // round trip.
                            setAsWallpaper(selectedItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // A null intent, when sharing is off or the photo has no file, means nothing
                    // is started.
                    final Intent shareIntent = getPhotoShareIntent(position);

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds a share chooser for one photo. The image/jpeg stream is a content URI made by
     * appending the asset path to the app's file-asset provider authority. Returns null when
     * sharing is off or the photo has no file.
     */
    private Intent getPhotoShareIntent(final int index) {
        final Intent shareIntent;

        if (!shareEnabled) {
            return null;
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        final Intent chooserIntent;

        final String assetName = getPhotoPath(index);

        if (assetName != "") {

            final Uri fileUri = Uri.parse("content://com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.provider.FileAssetProvider/" + assetName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));

        } else {

            return null;

        }
        return chooserIntent;
    }

    /**
     * Sets a photo as wallpaper in one of two ways. On very old systems without chooser support it
     * streams the asset straight into WallpaperManager. Otherwise it exports a copy, finds or
     * creates its MediaStore row and offers that to a "set as" chooser, falling back to the direct
     * stream when no activity can take the chooser.
     */
    private void setAsWallpaper(final int position) {

        if (wallpaperEnabled) {
            // Only releases before Gingerbread that also lack chooser support take the direct
            // path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {

                // very old version of Android: set the wallpaper directly from the asset
                final String assetName = getPhotoPath(position);

                if (assetName != "") {

                    InputStream in;
                    try {
                        // The flag is set before the stream, so the wallpaper-changed broadcast
                        // that follows finds it set; a failure clears it again.
                        wallpaperPending = true;
                        in = getResources().getAssets().open(assetName);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException f) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                if (wallpaperEnabled) {

                    // wallpaper requires temporary file on SDCard

                    final String assetName = getPhotoPath(position);

                    if (assetName != "") {

                        // true makes the exported copy use the "wallpaper" base name with a
                        // numeric suffix as needed.
                        final Uri wallpaperUri = exportPhotoToGallery(position, true);

                        File imagePath = new File(wallpaperUri.getPath());

                        String filePath = imagePath.getAbsolutePath();

                        // The query looks for an existing MediaStore row whose DATA column equals
                        // the exported file's path, so a file already indexed by the scanner is
                        // reused.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath},
                                null);

                        Uri imageUri;

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // Example: row id 42 gives the images content URI with "/42" appended.
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imagePath.exists()) {
                            // With no row yet but the file on disk, a new row holding only its
                            // path is inserted.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            imageUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        } else {
                            imageUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {

                            // ATTACH_DATA offers the image to apps that can "use it as" something,
                            // such as wallpaper. The grant flags let the chosen app open the
                            // content URI.
                            Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                            attach.setDataAndType(imageUri, "image/*");
                            attach.putExtra("mimeType", "image/*");
                            attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooser = Intent.createChooser(attach, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // start chooser without setting wallpaperPending = true
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // When no activity can take the chooser, the helper either asks
                                // for what it needs or the asset is streamed straight into
                                // WallpaperManager as on the old path.
                                if (PermissionHelper.isRequestNeeded()) {
                                    PermissionHelper.request(this);
                                } else {

                                    try {
                                        if (assetName != "") {

                                            InputStream in;
                                            try {
                                                wallpaperPending = true;
                                                in = getResources().getAssets().open(assetName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                } finally {
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException f) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        // Resolved once per instance; later onCreate calls on the same object keep the first
        // value.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery79358_activity_title);

        if ((recyclerView = (RecyclerView) findViewById(R.id.recycler)) != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Example: a 1000x1920 display gives min(333, 640) = 333 and 1000 / 333 = 3 columns.
            // Since 3 < 3.003, a fourth column is added, so cells become 1000 / 4 = 250. A
            // 1080-wide display divides evenly: 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount += 1;
            }

            // Recomputing from the column count makes the cells fill the full width, apart from
            // the remainder of integer division.
            thumbnailSize = display.getWidth() / columnCount;

            // Item count and cell size do not change after this point, so the RecyclerView can
            // skip re-measuring itself on updates.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // Spacing is added only to the grid layout.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        // The banner is requested even when the layout has no recycler.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content banner again when the delayed ad load fires.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver lives exactly as long as this
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 2 matches both ways the write permission is requested from onContextItemSelected.
        if (requestCode == 2) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // selectedItemId still holds the position picked before the system permission
                // dialog appeared.
                setAsWallpaper(selectedItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps a position to its full-size asset path, reading the photo array again on each call. An
     * empty entry returns "", which callers treat as no photo, and a position outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(final int position) {
        String[] photoPaths = getResources().getStringArray(R.array.Gallery79358_photo_files);
        if (!"".equals(photoPaths[position])) {
            return "Gallery79358/gallery_562936_495624_79358/" + photoPaths[position];
        } else {
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
