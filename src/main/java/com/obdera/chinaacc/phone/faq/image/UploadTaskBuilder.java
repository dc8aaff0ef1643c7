package com.obdera.chinaacc.phone.faq.image;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a picture for upload in the background: compresses it (ImageUtils.compressFileToStream)
 * into the image cache and hands the result to the sink on the UI thread, as a file (mode 1) or as
 * a bitmap keyed by the tag (other modes).
 */
public class UploadTaskBuilder {
	private final Activity activity;
	private File source;
	private String tag;
	private int mode;
	private ImageSink sink;

	private UploadTaskBuilder(Activity activity) {
		this.activity = activity;
	}

	public static UploadTaskBuilder with(Activity activity) {
		return new UploadTaskBuilder(activity);
	}

	public UploadTaskBuilder load(File source, String tag) {
		this.source = source;
		this.tag = tag;
		return this;
	}

	public UploadTaskBuilder setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public UploadTaskBuilder setListener(ImageSink sink) {
		this.sink = sink;
		return this;
	}

	/**
	 * load must have been called first; start uses source and tag as they stand when the task
	 * runs.
	 */
	public void start() {
		PoolManager.getDefaultPool().execute(new Runnable() {
			@Override
			public void run() {
				// Named tag_name, so the same tag and file name replace an earlier result.
				final File out = ImageUtils.getCacheFile(tag + "_" + source.getName(), activity);
				try {
					InputStream in = ImageUtils.compressFileToStream(source.getPath());
					OutputStream os = new FileOutputStream(out);
					byte[] buf = new byte[8192];
					// Copies until read returns 0 or -1.
					for (int n; (n = in.read(buf)) > 0;) {
						os.write(buf, 0, n);
					}
					os.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// sink and mode are read when this runs, so setters called after start
						// still count.
						if (sink == null) {
							return;
						}
						if (mode == 1) {
							sink.saveFile(out);
						} else {
							// Decodes the compressed file at full size.
							sink.saveBitmap(tag, BitmapFactory.decodeFile(out.getPath()));
						}
					}
				});
			}
		});
	}
}
