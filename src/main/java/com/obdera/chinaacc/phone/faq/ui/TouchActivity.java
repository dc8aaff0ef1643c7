/*
 * Full-screen image viewer that loads one picture chosen by intent extras and closes when the
 * image or the left bar text is tapped. Remote and adapter-supplied paths go through the shared
 * ImageLoader, and they get pinch zoom only once ImageLoadListener receives the bitmap. Local
 * paths are decoded with BitmapUtil and get zoom at once. onDestroy releases the zoom attacher and
 * any locally decoded bitmap.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.image.BitmapUtil;
import com.obdera.classroom.faq.image.ImageZoomAttacher;

public class TouchActivity extends Activity {
	private ImageView imageView;
	private TextView barLeft;
	/**
	 * Static, so one attacher is shared by all instances of this activity and replaced on each
	 * load.
	 */
	private static ImageZoomAttacher attacher;
	private Bitmap bitmap;
	private ImageLoader imageLoader;
	private ImageLoadListener loadingListener;
	private DisplayImageOptions displayOptions;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_scale);
		imageView = (ImageView) findViewById(R.id.imag);
		barLeft = (TextView) findViewById(R.id.bar_left);
		barLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initLoader();
		loadImage();
	}
	/**
	 * Failed loads show the faq_loading drawable; results are cached in memory and on disc, and
	 * the view is reset before each load.
	 */
	private void initLoader() {
		// 获取ImageLoader 的实例
		imageLoader = ImageLoader.getInstance();

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.faq_loading)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.build();
		loadingListener=new ImageLoadListener();
	}
	private void loadImage() {
		// With a "from" extra the "path" extra is used: "QuestionAdapter" loads it through
		// ImageLoader, the camera and ask pages decode it as a local file, and any other value
		// loads nothing.
		String from = getIntent().getStringExtra("from");	
		if (from != null) {
			if (from.equals("QuestionAdapter")) {
				String path = getIntent().getStringExtra("path");				
				try {
					imageLoader.displayImage(path,
							imageView, displayOptions, loadingListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (from.equals("CameraActivity")
					|| from.equals("FaqAskPortraitActivity")
					|| from.equals("FaqAskLandscapeActivity")) {
				String image = getIntent().getStringExtra("path");
				bitmap = BitmapUtil.loadBitmap(image);
				imageView.setImageBitmap(bitmap);
				attacher = new ImageZoomAttacher(imageView);
			}
		} else {
			String image = getIntent().getStringExtra("image");
			if (image != null) {
				if (image.contains("http://")) {
					try {
						imageLoader.displayImage(image,
								imageView, displayOptions, loadingListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bitmap = BitmapUtil.loadBitmap(image);
					imageView.setImageBitmap(bitmap);
					attacher = new ImageZoomAttacher(imageView);
				}
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (attacher != null) {
			attacher.cleanup();
		}
		// Only bitmaps decoded here are stored in bitmap and recycled; ImageLoader results are
		// never assigned to this field.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public class ImageLoadListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view unchanged and attaches no zoom.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				attacher = new ImageZoomAttacher(imageView);
			}
		}
	}
}
