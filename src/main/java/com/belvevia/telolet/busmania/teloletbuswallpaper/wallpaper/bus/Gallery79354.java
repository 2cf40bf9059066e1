/*
 * Shows a grid of photo thumbnails taken from one packaged asset folder, opens a detail screen
 * when a thumbnail is tapped, and offers a long-press menu to set that photo as wallpaper or share
 * it. onCreate works out a square thumbnail size and column count from the display, then hands
 * them to PhotoIndexAdapter, whose ThumbnailHolders report taps to openPhoto and build the context
 * menu. Each menu item carries the adapter position as its item id and the action as its group id,
 * and onContextItemSelected dispatches on both. Setting a wallpaper first needs storage write
 * permission: the position waits in pendingPosition until onRequestPermissionsResult picks it up
 * under request code 2. setAsWallpaper then either streams the asset straight into
 * WallpaperManager or copies it to Pictures and launches a "set as" chooser, and WallpaperReceiver
 * turns the next wallpaper-changed broadcast into a success toast while wallpaperPending is set.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery79354 extends AndromoActivity implements PhotoSelectionListener {
    /**
     * Compile-time constant that gates the share menu entry, the context menu listener and
     * share().
     */
    private static final boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads; when false, no wallpaper menu item is added and
     * setAsWallpaper returns at once.
     */
    private static final boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
    private static final AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /*package*/ PhotoIndexAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /*package*/ int permissionRequestCode;
    /* package */ int themeId = -1;

    private int selectedIndex = -1;
    /**
     * Adapter position of the photo waiting for the storage permission answer, which arrives
     * asynchronously in onRequestPermissionsResult.
     */
    private int pendingPosition;

    /**
     * Set just before a direct WallpaperManager write and cleared on an IO failure or by
     * WallpaperReceiver, so only writes made here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy;
     * unregistering a receiver that was never registered throws IllegalArgumentException, so the
     * two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * 1 selects a grid with spacing decoration; any other value gives a single-column vertical
     * list.
     */
    private int layoutMode = 1;
    /**
     * Both stay 0 until onCreate derives them from the display size.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;


    @Override
    public final void openPhoto(int index) {
        try {
            // The detail activity is looked up by name at run time, so if no such class exists the
            // tap is silently ignored; CLEAR_TOP closes any activities above an existing instance
            // instead of stacking another one, and the adapter position travels as the
            // "index_position" extra.
            Class<?> contentActivity = Class.forName("com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.Gallery79354_Content");
            Intent intent = new Intent(this, contentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.start(this, intent);
        }
        catch (ClassNotFoundException e) {
            // No detail activity available; ignore the selection
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79354_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery79354.navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id is the adapter position set in onCreateContextMenu; -1 is
        // RecyclerView.NO_POSITION, meaning the holder had no position, so the event goes to
        // super.
        final int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
        // 2 is never added there but is still consumed.
        switch (menuItem.getGroupId()) {
            case 1: {
                // When wallpaper support is off, control falls through from case 1 into case 2,
                // which only breaks, so the item is still reported as handled.
                if (Gallery79354.wallpaperEnabled)
                {
                    // Code 2 is the only request code onRequestPermissionsResult acts on; the
                    // position is saved because the answer comes back later in a separate
                    // callback.
                    this.permissionRequestCode = 2;
                    this.pendingPosition = position;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        this.setAsWallpaper(this.pendingPosition);
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The rationale dialog appears only when the system reports that the user
                        // declined before; OK re-requests with the stored code, and Cancel just
                        // closes the dialog.
                        final String requestPermissionMessage = this.getString(R.string.file_save_permission_request);

                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // Only the positive button requests the permission; cancel
                                // just closes the dialog.
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    return;
                                }
                                ActivityCompat.requestPermissions(Gallery79354.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery79354.this.permissionRequestCode);
                            }
                        };

                        new AlertDialog.Builder(this).setMessage(requestPermissionMessage).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                    }
                    else {
                        // First-time request goes straight to the system prompt; the literal 2
                        // equals the permissionRequestCode set above.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }

                    break;
                }
            }
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    // share returns null when the array entry for this position is empty; then
                    // nothing starts, but the item still counts as handled.
                    final Intent shareIntent = this.share(position);
                    if (shareIntent != null) {
                        this.startActivity(shareIntent); break;
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for the system wallpaper-changed broadcast for the whole lifetime of the
        // activity.
        this.registerReceiver(wallpaperReceiver, wallpaperIntent);
        // A themeId already set before onCreate is kept; only the -1 default is replaced by the
        // resolver's choice.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Gallery79354_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if(this.recyclerView != null) {
            Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Start from a third of the shorter side, take that many whole columns across the
            // width, and add one column when the division left a remainder. For example, 1000x1920
            // gives min(333, 640) = 333, 1000 / 333 = 3, and 3 < 3.003 makes it 4 columns, so
            // thumbnailSize = 1000 / 4 = 250. For 1080x1920 the result is 3 columns of 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.thumbnailSize;
            if(this.spanCount < (double) display.getWidth() / this.thumbnailSize) {
                ++this.spanCount;
            }
            // Recomputed so that the columns fill the width exactly, apart from integer flooring.
            this.thumbnailSize = display.getWidth() / this.spanCount;

            this.recyclerView.setHasFixedSize(true);

            switch(this.layoutMode) {
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                case 0:
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            // Each holder sizes its ImageView to thumbnailSize squared, and this activity receives
            // taps through PhotoSelectionListener.
            this.adapter = new PhotoIndexAdapter(this, this.thumbnailSize, this);
            if(this.layoutMode == 1) {
                // Spacing is added only in grid mode, so the list layout has none.
                this.recyclerView.addItemDecoration(new SpacingDecoration(this, 4F));
            }

            this.recyclerView.setAdapter(adapter);
        }

        LinearLayout adHolder = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        // The same banner load is repeated in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, adHolder, AdUnitIds.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adHolder = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adHolder, AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the wallpaper request code is handled here; any other code is passed to super.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted; a denial is ignored without any
        // message.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.pendingPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        this.setContentView(R.layout.photo_index_main);
    }

    private Uri copyToPictures(final int position, final boolean pictureTypeWallpaper) {
        String photoPath = this.getPhotoPath(position);
        if(photoPath != "") {
            Uri rawUri = Uri.parse(photoPath);
            if(rawUri != null) {
                String fileName = rawUri.getLastPathSegment();
                // The extension includes its dot and is empty when the name has no dot.
                String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                if(pictureTypeWallpaper) {
                    // With no usable last segment, the name falls back to "wallpaper.jpg".
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        fileName = "wallpaper";
                    }
                }
                else {
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File folder;
                // From FROYO on, the public Pictures directory comes from the platform; older
                // versions build the same path by hand from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "Telolet Bus Mania Wallpaper");
                }
                else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Telolet Bus Mania Wallpaper");
                }
                // The folder is created on demand, including any missing parents.
                if(!folder.exists()) {
                    folder.mkdirs();
                }

                String uniquePath = folder.getAbsolutePath();
                if(uniquePath != null) {
                    uniquePath = Gallery79354.uniqueFileUrl(uniquePath, fileName, extension);
                }

                Uri newUri = null;
                File outputFile = null;
                if(uniquePath != null) {
                    newUri = Uri.parse(uniquePath);
                    if(newUri != null) {
                        outputFile = new File(newUri.getPath());
                    }
                }

                if(outputFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset throws here and takes the catch path.
                        AssetFileDescriptor inputDescriptor = getResources().getAssets().openFd(photoPath);
                        Gallery79354.copyStream(inputDescriptor, outputFile);

                        // The scan broadcast lets the MediaStore lookup in setAsWallpaper and
                        // gallery apps see the new file.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the caller finds no file to offer.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // newUri is returned even after a failed copy; the file is gone by then, so
                // setAsWallpaper's existence check stops it from inserting a MediaStore row.
                return newUri;
            }
        }

        return null;
    }

    /**
     * Copies the descriptor's stream into destinationFile through buffered streams in 8 KB chunks,
     * closing both streams in finally; any IOException is logged and rethrown to the caller.
     */
    private static void copyStream(final AssetFileDescriptor inputDescriptor, final File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try{
            final byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(inputDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int count;
            // read returns -1 at the end of the stream, and it can fill less than the whole
            // buffer, so only count bytes are written each time.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        }
        finally {
            try {
                if (inputStream != null) { inputStream.close(); }
                if (outputStream != null) { outputStream.close(); }
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
                throw ioException;
            }
        }
    }

    /**
     * Maps a position to an asset path using the full-size file array. Positions come from the
     * adapter, which reads a different array, so both arrays must list photos in the same order
     * and this one must be at least as long. An empty entry yields "".
     */
    private String getPhotoPath(final int photoIndex) {
        String[] photoFileList = this.getResources().getStringArray(R.array.Gallery79354_photo_files);
        if(!"".equals(photoFileList[photoIndex])) {
            final String assetPath = "Gallery79354/gallery_562936_495624_79354/";
            return assetPath + photoFileList[photoIndex];
        }
        return "";
    }

    private void setAsWallpaper(final int position) {
        if(!Gallery79354.wallpaperEnabled) {
            return;
        }

        // Direct path: on versions before GINGERBREAD, when no chooser is supported, the asset is
        // streamed straight into WallpaperManager.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
            final String photoFilePath = this.getPhotoPath(position);
            if(photoFilePath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast caused by the
                    // write finds the flag true.
                    this.wallpaperPending = true;
                    InputStream inputStream = this.getResources().getAssets().open(photoFilePath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    }
                    finally {
                        inputStream.close();
                    }

                    this.getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(Gallery79354.wallpaperEnabled) {
            final String photoFilePath = this.getPhotoPath(position);
            if (photoFilePath != "") {
                final Uri wallpaperUri = copyToPictures(position, Gallery79354.wallpaperEnabled);
                final File wallpaperFile = new File(wallpaperUri.getPath());
                final String wallpaperFilePath = wallpaperFile.getAbsolutePath();

                ContentResolver contentResolver = this.getContentResolver();
                // The row is matched on the DATA column equal to the absolute path, so setting the
                // same file again reuses its row instead of inserting a duplicate.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ", new String[]{wallpaperFilePath}, null);
                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(_id));
                } else if (wallpaperFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                    uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (uri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    wallpaperIntent.setDataAndType(uri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");

                    // Grant flags let whichever app the user picks read the content Uri.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    wallpaperIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, not to the wrapped
                    // ATTACH_DATA intent.
                    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        this.startActivity(wallpaperIntent);
                    } catch (ActivityNotFoundException ane) {
                        // With no handler for the chooser, either request the permission that
                        // PermissionHelper reports as missing or fall back to writing the asset
                        // directly.
                        if (PermissionHelper.isRequestNeeded()) {
                            PermissionHelper.request(this);
                        }
                        else {
                            // No "set as" handler: set the asset directly as wallpaper
                            try {
                                if (photoFilePath != "") {
                                    try {
                                        // As in the direct path above, the flag must be set before
                                        // the write so the receiver shows the toast.
                                        this.wallpaperPending = true;
                                        InputStream inputStream = this.getResources().getAssets().open(photoFilePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                        finally {
                                            inputStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) {
                                // A NullPointerException in this fallback ends the method with no
                                // message.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an ACTION_SEND chooser whose stream is a content Uri made of the provider authority
     * followed by the asset-relative path; the type is always image/jpeg, whatever the file
     * extension. Returns null when sharing is off or the array entry is empty.
     */
    private Intent share(final int position) {
        if(!Gallery79354.shareEnabled) {
            return null;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        final String photoFilePath = this.getPhotoPath(position);
        if(photoFilePath != "") {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.provider.FileAssetProvider/" + photoFilePath));
            final String title = this.getString(R.string.share_using);
            return Intent.createChooser(shareIntent, title);
        }

        return null;
    }

    private static String uniqueFileUrl(final String parent, final String name, final String extension) {
        String fileName = name + extension;
        File file = new File(parent, fileName);
        int i = 0;

        while (file.exists()) {
            ++i;
            fileName = name + i + extension;
            file = new File(parent, fileName);
        }

        return "file://" + parent + File.separator + fileName;
    }

    /**
     * Supplies one thumbnail per entry of the thumbnail file array, using the path under the
     * shared asset folder as the key into imageCache.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        private AdManager imageCache = null;

        /**
         * Thumbnail list, kept separate from the full-size list that getPhotoPath reads;
         * getItemCount, and so every position passed back to the activity, is based on this array.
         */
        int photoFilesResId = R.array.Gallery79354_photo_index_files;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        private PhotoSelectionListener clickListener;
        String[] fileNames;
        Resources resources;

        public PhotoIndexAdapter(final Context context, final int thumbnailSize, final PhotoSelectionListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = AdManager.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(this.photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if(thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Uses the same folder prefix as getPhotoPath, so thumbnails and full-size files
                // must sit in that one asset folder.
                final String thumbnailAssetPath = "Gallery79354/gallery_562936_495624_79354/" + fileNames[position];

                ThumbnailLoader thumbnailLoader = new ThumbnailLoader(thumbnailHolder.thumbnail, thumbnailAssetPath);
                // The tag holds the requested path until a drawable is set; when getDrawable
                // returns null, the tag stays set and the image is left to thumbnailLoader.
                thumbnailHolder.thumbnail.setTag(thumbnailAssetPath);
                BitmapDrawable photo = this.imageCache.getDrawable(thumbnailAssetPath,thumbnailLoader);
                if(photo != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(photo);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent to get its layout params, but not attached, because
            // RecyclerView attaches the view itself.
            View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(entryView, this.thumbnailSize, this.clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoSelectionListener listener;
            ImageView thumbnail = null;

            public ThumbnailHolder(final View itemView, final int thumbnailSize, final PhotoSelectionListener clickListener) {
                super(itemView);

                this.listener = clickListener;
                itemView.setOnClickListener(this);

                // Long-press menus are wired up only when at least one menu action is enabled.
                if(Gallery79354.wallpaperEnabled || Gallery79354.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {
                    // Every thumbnail is forced into a thumbnailSize square, matching the column
                    // width computed in onCreate.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(final View v) {
                if(this.listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) during layout changes, and that
                    // value is passed to openPhoto unchanged.
                    int position = getAdapterPosition();
                    this.listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, final View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and onContextItemSelected reads it
                // back with getItemId; the group ids 1 and 3 choose wallpaper or share.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if(Gallery79354.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if(Gallery79354.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Reacts to every wallpaper-changed broadcast, but shows the success toast only while
     * wallpaperPending is set, then clears it so one write gives one toast. Changes made
     * elsewhere, or through the chooser path, show nothing here.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery79354.this.wallpaperPending) {
                Toast.makeText(context,R.string.wallpaper_set_successfully,Toast.LENGTH_LONG).show();
                Gallery79354.this.wallpaperPending = false;
            }
        }
    }
}
