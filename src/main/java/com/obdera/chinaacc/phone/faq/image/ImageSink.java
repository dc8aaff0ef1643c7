/*
 * Contract for persisting a bitmap to a path, or saving a file.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageSink {
	void saveBitmap(String path, Bitmap bm);

	void saveFile(File file);
}
