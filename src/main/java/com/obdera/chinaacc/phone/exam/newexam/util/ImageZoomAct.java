/*
 * Full-screen activity that shows one local image file, passed as the path extra, in a zoomable
 * PhotoView. The close button or a tap on the image finishes it with a fade, and two buttons step
 * the zoom up or down. The decoded bitmap is recycled when the activity is destroyed.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.chinaacc.phone.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageZoomAct extends BaseActivity {
	private PhotoView photoView;
	private Bitmap bitmap = null;
	private String path;
	private Button closeButton;
	private Button enlargeButton;
	private Button narrowButton;
	/**
	 * Zoom level shared by the two step buttons. It starts at 1 and moves in steps of 2.
	 */
	float scale = 1;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.view_read_show_image);
	}

	@Override
	protected void initData() {
		path = this.getIntent().getStringExtra("path");
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void initViews() {
		photoView = (PhotoView) this.findViewById(R.id.show_image);
		photoView.setMaxScale(5);
		closeButton = (Button) this.findViewById(R.id.close_image_btn);
		enlargeButton = (Button) this.findViewById(R.id.enlarge_image_btn);
		narrowButton = (Button) this.findViewById(R.id.narrow_image_btn);
		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
	}

	@Override
	protected void bindListeners() {
		photoView.setOnViewTapListener(new OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {
		// With no path, nothing is decoded and the view stays empty.
		if (StringUtil.isEmpty(path)) {
			return;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(
					path)), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// If the file is missing, bitmap stays null and the view is given no image.
		photoView.setImageBitmap(bitmap);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's memory, and the null check covers the case where nothing
		// was loaded.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			// The scale goes 1, 3, 5, 7, 9, 11 and then holds at 11, because a step is taken only
			// while scale is 10 or less.
			scale = (scale > 10) ? (scale) : (scale += 2f);
			photoView.setScale(scale);
			break;
		case R.id.narrow_image_btn:
			// The scale steps down by 2 until it is exactly 1: from 11 it goes 9, 7, 5, 3, 1 and
			// then holds.
			scale = (scale == 1) ? (scale) : (scale -= 2f);
			photoView.setScale(scale);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The fade applies to every exit, since the close button and the tap listener both go
		// through this finish.
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
