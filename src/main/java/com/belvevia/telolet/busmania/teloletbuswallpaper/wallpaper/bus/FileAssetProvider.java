/*
 * Serves files bundled in the app's assets to other apps through content URIs, read-only. The URI
 * path, minus its leading slash, names the asset: openAssetFile and openTypedAssetFile return an
 * AssetManager descriptor for it, and query builds a one-row cursor describing it. Every URI is
 * reported as image/jpeg, and insert, update and delete change nothing. The AssetManager set in
 * onCreate is shared by the open and query methods.
 */
package com.belvevia.telolet.busmania.teloletbuswallpaper.wallpaper.bus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Simple ContentProvider that serves asset files through content URIs.
 */
public class FileAssetProvider extends ContentProvider {

	/**
	 * Set in onCreate, which the platform calls before the other methods that use it.
	 */
	private AssetManager assetManager;

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Drops the leading slash, so a path of "/images/bus.jpg" becomes the asset name
		// "images/bus.jpg".
		final String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}

		try {

			return assetManager.openFd(fileName);
		} catch (final IOException e) {
			// Any failure to open, such as a missing asset, is reported as FileNotFoundException,
			// the only checked exception this method may throw.
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		final String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}

		try {
			// Opens the asset the same way as openAssetFile; the MIME filter and options are not
			// used.
			return assetManager.openFd(fileName);
		} catch (final IOException e) {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final String fileName = uri.getPath().substring(1);
		long size = 0;
		if (fileName != null) {
			try {
				// Opens the asset only to read its length, then closes it; a failed close keeps
				// the size already read.
				final AssetFileDescriptor assetFd = assetManager.openFd(fileName);
				if (assetFd != null) {
					size = assetFd.getLength();
					try {
						assetFd.close();
					} catch (final IOException e) {
						// Ignored
					}
				}
			} catch (final IOException e) {
				// Size stays unknown
			}
		}

		//size is unknown, leave out column
		String[] columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
		// A size of zero means openFd failed or the asset is empty; either way the SIZE column is
		// left out, and the row values must follow the same column order.
		if (size != 0) {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
		}
		// For "/images/bus.jpg" of 2048 bytes the row is "bus.jpg", 2048, "image/jpeg", "bus.jpg",
		// since DISPLAY_NAME and DATA both take the last path segment.
		final MatrixCursor cursor = new MatrixCursor(columns);
		//size is unknown, leave out column
		cursor.addRow(size == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});

		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	private static String getOpenErrorMessage(Uri uri) {
		// Fills the URI into a string resource, read through the application instance.
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}
}
