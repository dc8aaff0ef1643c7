/*
 * Backs a content URI with a single file, temp_photo.jpg, in the app's internal files directory.
 * openFile ignores the URI it is given and always opens that file. The reported type is always
 * image/jpeg. Query and insert return null, and delete and update return 0, so nothing but
 * openFile does any work.
 */
package com.obdera.chinaacc.phone.personal.widget.imagecropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files/temp_photo.jpg for the camera to write when there is no SD card.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.obdera.chinaacc.phone.personal.widget.imagecropper/");
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// Example: mode "w" or "rw" opens the file read-write, creating it if missing. Mode "r"
		// opens it read-only and throws FileNotFoundException if no photo has been written yet.
		int flags = mode.contains("w") ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
				: ParcelFileDescriptor.MODE_READ_ONLY;
		return ParcelFileDescriptor.open(file, flags);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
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
}
