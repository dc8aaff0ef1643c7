package com.obdera.chinaacc.phone.faq.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.obdera.chinaacc.phone.faq.entity.ImageItem;
import com.obdera.chinaacc.phone.faq.entity.LocalImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures grouped by album (MediaStore buckets), and pictures decoded at a size
 * the screen can show.
 */
public class BitmapUtil {
	/**
	 * loadBitmap halves the picture until its longer side fits this many pixels.
	 */
	private static final int MAX_SIDE = 1280;
	private static BitmapUtil instance;
	private final Context context;
	private List<LocalImage> buckets;

	private BitmapUtil(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept for the life of the process; later context arguments are
	 * ignored.
	 */
	public static synchronized BitmapUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapUtil(context);
		}
		return instance;
	}

	/** The albums with their pictures; read again when refresh is true or nothing was read yet. */
	public List<LocalImage> loadLocalImages(boolean refresh) {
		// Every caller gets the same cached list until refresh or recycle.
		if (buckets != null && !refresh) {
			return buckets;
		}
		// Keeps albums in first-seen order; with the query's newest-first sort, the album of the
		// newest picture comes first.
		Map<String, LocalImage> byBucket = new LinkedHashMap<String, LocalImage>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// With no cursor the result is an empty list, and that empty list is cached too.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column indices follow the projection order: 0 DATA, 1 BUCKET_ID, 2
				// BUCKET_DISPLAY_NAME.
				String bucketId = cursor.getString(1);
				LocalImage bucket = byBucket.get(bucketId);
				if (bucket == null) {
					bucket = new LocalImage();
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					byBucket.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setPath(cursor.getString(0));
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		buckets = new ArrayList<LocalImage>(byBucket.values());
		return buckets;
	}

	/**
	 * Drops the cache so the next loadLocalImages queries again.
	 */
	public void recycle() {
		buckets = null;
	}

	/** The picture at path, sampled down so that its longer side is at most 1280 pixels. */
	public static Bitmap loadBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: 4000x3000 gives 4000, then 2000, then 1000, which is at most 1280, so sample is
		// 4.
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
