/*
 * Shows pictures in image views through the shared Universal Image Loader. The first
 * FaqImageLoader built sets up that loader with the default configuration if nothing has yet.
 * Every call then uses the same memory-cached display options. A non-empty url wins; otherwise the
 * local path is shown as a file URI.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows album covers: the gallery's thumbnail when there is one, else the picture file itself.
 */
public class FaqImageLoader {
	private static FaqImageLoader instance;
	private final DisplayImageOptions options;

	private FaqImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// Uses the application context rather than the caller's, so the loader's process-wide
			// configuration is not tied to one screen.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
	}

	public static synchronized FaqImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FaqImageLoader(context);
		}
		return instance;
	}

	public void displayImage(ImageView view, String url, String localPath) {
		String uri = url != null && url.length() > 0 ? url : "file://" + localPath;
		ImageLoader.getInstance().displayImage(uri, view, options);
	}
}
