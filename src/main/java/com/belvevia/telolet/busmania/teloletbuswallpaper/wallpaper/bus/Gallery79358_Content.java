/*
 * Shows one gallery's bundled asset photos in a swipeable pager, where the user can toggle
 * captions, share the current photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the Gallery79358_photo_files string array, and each asset path
 * is that entry placed under a fixed asset folder prefix. Caption visibility lives in
 * captionsVisible. It reaches fragments through updateFragmentAt and the adapter's weak fragment
 * map, and it survives recreation under the "CaptionState" key. Setting a wallpaper first passes a
 * storage permission check, then copies the asset into a public Pictures subfolder, registers the
 * copy with MediaStore and offers it to an ACTION_ATTACH_DATA chooser, with WallpaperManager as
 * the fallback. wallpaperReceiver is registered in onCreate and unregistered in onDestroy, and it
 * reports success only for wallpaper changes this screen started.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery79358_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so every instance of this activity shares one helper; isParentReachable asks it with
	 * the "material" key.
	 */
	private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager photoPager;
	int selectedPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra instead of the
	 * first photo.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entries and
	 * setAsWallpaper itself.
	 */
	private boolean canSetWallpaper = ! DeviceSupport.isWallpaperDisabled();
	private boolean canShare = true;
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in order, so this starts equal to captionsAvailable; onCreate then
	 * replaces it with the saved state when there is one.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Created in onCreate and handed to every fragment that getItem builds.
	 */
	private AdManager imageCache = null;

	private Uri copyImageToPictures(int position, boolean isWallpaper)
	{
		String photoAssetPath = getPhotoAssetPath(position);
		if (photoAssetPath != "") {
			Uri photoUri = Uri.parse(photoAssetPath);
			if (photoUri != null) {
				String fileName;
				String fileExtension;
				Uri targetUri = null;
				File targetFile = null;
				String photoFileName = photoUri.getLastPathSegment();
				String photoExtension = photoFileName != null && photoFileName.contains(".") ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";
				if (isWallpaper) {
					if (photoFileName == null || "".equals(photoFileName)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = photoFileName.contains(".") ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";
						fileName = "wallpaper";
					}
				} else if (photoFileName == null || "".equals(photoFileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				} else {
					fileExtension = photoExtension;
					fileName = photoFileName;
				}
				File directory;
				// getExternalStoragePublicDirectory arrived with FROYO, so older systems build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Telolet Bus Mania Wallpaper");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Telolet Bus Mania Wallpaper");
				}
				// mkdirs also creates missing parent folders; its result is not checked, so a
				// failure shows up later as an IOException from the copy.
				if (!directory.exists()) {
					directory.mkdirs();
				}
				String absoluteDirectoryPath = directory.getAbsolutePath();
				if (absoluteDirectoryPath != null) {
					absoluteDirectoryPath = uniqueFilePath(absoluteDirectoryPath, fileName, fileExtension);
				}
				if (absoluteDirectoryPath != null) {
					targetUri = Uri.parse(absoluteDirectoryPath);
					if (targetUri != null) {
						targetFile = new File(targetUri.getPath());
					}
				}
				if (targetFile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(photoAssetPath), targetFile);
						// Asks the media scanner to index the new file so gallery apps can list
						// it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
						return targetUri;
					} catch (IOException exception) {
						exception.printStackTrace();
						// A failed copy is removed, so the caller finds no file to offer.
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return targetUri;
					}
				}
				return targetUri;
			}
		}
		return null;
	}

	// Appends a counter to the file name until it no longer collides with an existing file.
	private static String uniqueFilePath(String directoryPath, String fileName, String fileExtension)
	{
		String currentFileName = fileName + fileExtension;
		File file = new File(directoryPath, currentFileName);
		int sequenceCounter = 0;
		while (file.exists()) {
			sequenceCounter++;
			currentFileName = fileName + sequenceCounter + fileExtension;
			file = new File(directoryPath, currentFileName);
		}
		return "file://" + directoryPath + File.separator + currentFileName;
	}
	private int permissionRequestCode;

	private void checkPermissionAndSetWallpaper()
	{
		// Kept in a field so the rationale dialog's listener requests with the same code 2 that
		// onRequestPermissionsResult handles.
		permissionRequestCode = 2;

		// If the permission is already granted, the wallpaper is set at once; otherwise the
		// outcome arrives later through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The system asks for a rationale only after an earlier refusal, so the explanation
			// dialog comes before a repeated request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// Only OK requests the permission, and cancel does nothing.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery79358_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								return;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, listener);
				builder.setNegativeButton(android.R.string.cancel, listener);
				builder.create().show();
			} else {
				// With no rationale needed, the request goes straight to the system permission
				// dialog.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	/**
	 * Pushes caption visibility to the page at position and ignores positions outside the
	 * adapter's range, such as -1 or one past the last page. instantiateItem returns the page's
	 * existing fragment or builds one, and records it in the adapter's weak map.
	 */
	private void updateFragmentAt(int position, boolean captionsVisible, boolean immediateUpdate)
	{
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);

			if (fragment != null) {
				fragment.setCaptionVisible(captionsVisible, immediateUpdate);
			}
		}
	}

	/**
	 * WALLPAPER_CHANGED arrives for any wallpaper change. The toast shows only while
	 * wallpaperPending is set, and the flag is then cleared so later changes stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Streams the asset into targetFile through an 8 KB buffer. A read or write failure is held in
	 * exception until the finally block has closed the streams, then rethrown to the caller, which
	 * deletes the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		IOException exception = null;
		int bytesRead;

		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			// read returns -1 at end of stream, and only bytesRead bytes of each chunk are
			// written, so a short final chunk adds no stale buffer data.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			exception = e;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Builds a chooser around an ACTION_SEND of the photo as image/jpeg, or returns null when
	 * sharing is off or position has no asset. The stream is a content URI on the app's
	 * FileAssetProvider with the asset path appended, so unlike setAsWallpaper, sharing makes no
	 * copy in storage.
	 */
	private Intent createShareIntent(int position)
	{
		if (canShare) {
			Intent intent = null;
			if (canShare) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String photoPath = getPhotoAssetPath(position);
				if (photoPath != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus.provider.FileAssetProvider/" + photoPath));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Maps a pager position to its asset path; for example the entry bus1.jpg becomes
	 * Gallery79358/gallery_562936_495624_79358/bus1.jpg. Out-of-range positions and empty entries
	 * give "", which callers test for.
	 */
	private String getPhotoAssetPath(int position)
	{
		String[] allPhotoFiles = getResources().getStringArray(R.array.Gallery79358_photo_files);
		if (position >= 0 && position < allPhotoFiles.length && !"".equals(allPhotoFiles[position])) {
			return "Gallery79358/gallery_562936_495624_79358/" + allPhotoFiles[position];
		}
		return "";
	}

	/**
	 * Takes one of two routes. Very old systems without chooser support stream the asset straight
	 * into WallpaperManager; all others copy it to Pictures and hand it to the system "set as"
	 * chooser.
	 */
	private void setAsWallpaper(int selectedPosition)
	{
		if (canSetWallpaper) {
			// Old systems without the chooser route set the wallpaper directly from the asset.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
				String photoPath = getPhotoAssetPath(selectedPosition);
				if (photoPath != "") {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast from this change
						// finds it and shows the success toast. It is reset on failure so that a
						// later, unrelated change stays silent.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException exception) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			if (canSetWallpaper) {
				String photoPath = getPhotoAssetPath(selectedPosition);
				if (photoPath != "") {
					// canSetWallpaper is true here, so the copy gets the wallpaper file name.
					Uri targetUri = copyImageToPictures(selectedPosition, canSetWallpaper);
					Uri imageUri = null;
					File targetFile = new File(targetUri.getPath());
					String targetPath = targetFile.getAbsolutePath();

					// Looks for a MediaStore row whose DATA column equals the copied file's path.
					// The scan broadcast sent by copyImageToPictures runs asynchronously, so the
					// row may not exist yet.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{targetPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					} else if (targetFile.exists()) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Images.Media.DATA, targetPath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					}
					if (cursor != null) {
						cursor.close();
					}
					if (imageUri != null) {
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(imageUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						// The read and write URI grants are for the receiving app.
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException activityNotFoundException) {
							// When PermissionHelper reports that a request is needed, it makes
							// that request and this method stops without a direct fallback.
							if (PermissionHelper.isRequestNeeded()) {
								PermissionHelper.request(this);
								return;
							}
							// No app handles the chooser: fall back to setting the wallpaper directly.
							try {
								if (photoPath != "") {
									try {
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(photoPath);
										try {
											WallpaperManager.getInstance(this).setStream(inputStream);
										} finally {
											inputStream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException exception) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException exception) {
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery79358_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Swaps each unpinned detail style for its pinned counterpart; any other base style passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int baseResId = super.getDetailOverridesResId();
		if (baseResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (baseResId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return baseResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Dispatches on the group ids given in onCreateContextMenu: 1 is wallpaper, 3 is share, and 2
	 * is accepted but does nothing. Unknown groups, or a current item of -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int selectedItemPosition = photoPager.getCurrentItem();
		if (selectedItemPosition != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						checkPermissionAndSetWallpaper();
					}
					break;
				case 2:
					break;
				case 3:
					if (canShare) {
						Intent shareIntent = createShareIntent(selectedItemPosition);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setToolbarTitle(R.string.Gallery79358_activity_title);
		// A saved state wins, and captions default to shown when its key is missing; a fresh start
		// uses captionsAvailable, which is false.
		captionsVisible = icicle != null ? icicle.getBoolean("CaptionState", true) : captionsAvailable;
		imageCache = AdManager.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = (PhotoViewPager) findViewById(R.id.pager);
		// 16dp becomes 32px at density 2.0.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		if (useIntentIndex) {
			int targetPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				targetPosition = extras.getInt("index_position", -1);
			}
			if (targetPosition != -1) {
				// false skips the scroll animation so the chosen photo appears directly; ViewPager
				// clamps an index past either end.
				photoPager.setCurrentItem(targetPosition, false);
			}
		}
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group ids chosen here are the values onContextItemSelected switches on.
		if (canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Unsupported entries are removed from the inflated menu, not hidden, so they cannot be
		// reached at all.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (canShare) {
			// Share is added in code in group 0 and reuses the R.id.share id that
			// onOptionsItemSelected handles.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				// SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats the banner request made at the end of onCreate.
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// The current page updates immediately. Other cached fragments still alive update
			// without an immediate update, and pages built later read captionsVisible in getItem.
			case R.id.captions:
				captionsVisible = !captionsVisible;
				int currentPosition = photoPager.getCurrentItem();
				updateFragmentAt(currentPosition, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment cachedFragment = null;
					// The reference, or the fragment behind it, can be gone after destroyItem or
					// garbage collection, so null fragments are skipped.
					WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
					if (ref != null) {
						cachedFragment = ref.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					if (i != currentPosition && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.share:
				startActivity(createShareIntent(photoPager.getCurrentItem()));
				return true;
			case R.id.set_as_wallpaper:
				checkPermissionAndSetWallpaper();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{
		// While a drag is in progress, the page at position and the next one are both on screen,
		// so both get the caption state. position + 1 past the last page is ignored by
		// updateFragmentAt.
		updateFragmentAt(position, captionsVisible, false);
		updateFragmentAt(position + 1, captionsVisible, false);
	}

	/**
	 * Clears photoPager.currentPhotoView and syncs captions on the selected page.
	 */
	@Override
	public final void onPageSelected(int position)
	{
		photoPager.currentPhotoView = null;
		updateFragmentAt(position, captionsVisible, false);
	}

	/**
	 * Code 2 is the storage request from checkPermissionAndSetWallpaper; once it is granted, the
	 * wallpaper is set for whichever page is current at that moment.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case 2:
				// An empty result, as from a cancelled request, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(photoPager.getCurrentItem());
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate, and applies it before the superclass
			// restores the views.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Written under "CaptionState", which onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		// photo_main must contain the R.id.pager PhotoViewPager and the R.id.contentAdLayout
		// LinearLayout that onCreate casts.
		setContentView(R.layout.photo_main);
	}

	/**
	 * fragments maps each position to a weak reference to the fragment last instantiated there.
	 * This lets caption changes reach cached pages without keeping released pages alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The reference is cleared but its key stays, so later lookups find a reference whose
			// get returns null.
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// Re-reads the resource array on each call; empty entries still count as pages.
			return getResources().getStringArray(R.array.Gallery79358_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Fragment fragment = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photoPaths = resources.getStringArray(R.array.Gallery79358_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery79358_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery79358_photo_captions);
				if (photoPaths != null && photoTitles != null && photoCaptions != null) {
					// Titles and captions are indexed by the same position, so both arrays must be
					// at least as long as photo_files. Each new fragment starts with the current
					// captionsVisible.
					fragment = PhotoViewerFragment.newInstance("Gallery79358/gallery_562936_495624_79358/" + photoPaths[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
				return fragment;
			} else {
				return null;
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
			if (fragment != null) {
				// Any earlier reference for this position is cleared before it is replaced.
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return fragment;
		}

	}

}
