/*
 * Lets the user crop a camera or gallery image to a square, shrinks it, saves it under the current
 * user's id and returns it to the caller. onCreate inflates the layout, then initViews sets up the
 * crop view and buttons, loadImage decodes the source picked by the "type" extra and rotates it,
 * and bindConfirmListener wires the confirm button. initViews must run before bindConfirmListener
 * because it assigns confirmButton. The shared BitmapManager singleton's max size is set to screen
 * size for loading and to 160x160 for the result. The decoded source bitmap is kept in a field and
 * recycled in onDestroy.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.BitmapManager;
import com.obdera.chinaacc.phone.app.util.SelectorDrawableFactory;
import com.edmodo.cropper.CropImageView;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.FileNotFoundException;

public class CropImageActivity extends Activity {
	private CropImageView cropView;
	private ImageView confirmButton;
	private ImageView cancelButton;
	private Bitmap bitmap;

	/**
	 * A 10:10 ratio gives a square crop frame; both values are written to and read from the
	 * instance-state bundle under ASPECT_RATIO_X and ASPECT_RATIO_Y.
	 */
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");

	}

	private void initViews() {
		cropView = (CropImageView) findViewById(R.id.CropImageView);
		// With a fixed ratio the crop frame keeps its proportions while the user drags its
		// corners.
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(aspectRatioX, aspectRatioY);
		cropView.setGuidelines(0);
		cropView.setAspectRatio(10, 10);
		confirmButton = (ImageView) findViewById(R.id.btn_crop);
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		confirmButton.setImageDrawable(SelectorDrawableFactory.createPressedSelector(getResources().getDrawable(R.drawable.photo_btn_ok_normal),
				getResources().getDrawable(R.drawable.photo_btn_ok_pressed)));
		cancelButton.setImageDrawable(SelectorDrawableFactory.createPressedSelector(getResources().getDrawable(R.drawable.photo_btn_cancel_normal),
				getResources().getDrawable(R.drawable.photo_btn_cancel_pressed)));

		// Margins are set only once the buttons have been measured, since getMeasuredWidth is 0
		// before layout.
		confirmButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams confirmLayParams = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
				RelativeLayout.LayoutParams cancelLayParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
				// Spreads three button-widths of space evenly: for a 720px screen and 120px
				// buttons, (720 - 3*120) / 4 = 90px on the confirm button's right and the cancel
				// button's left.
				confirmLayParams.rightMargin = (ViewUtil.screenWidth - 3 * confirmButton.getMeasuredWidth()) / 4;
				cancelLayParams.leftMargin = (ViewUtil.screenWidth - 3 * confirmButton.getMeasuredWidth()) / 4;
				// Removing the listener makes the margin change run once rather than on every
				// later layout pass.
				confirmButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_layout);
		initViews();
		loadImage();
		bindConfirmListener();
	}

	/**
	 * 监听确认功能
	 * */
	private void bindConfirmListener() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception other than FileNotFoundException is only logged, and the activity
				// stays open with no result set.
				try {

					Bitmap bitmap = cropView.getCroppedImage();
					// The singleton still holds the screen-size limit set in loadImage, so it must
					// be reset before scaling the cropped image.
					BitmapManager.getInstance().setMaxSize(160, 160);
					try {
						bitmap = BitmapManager.getInstance().scaleBitmap(bitmap, CropImageActivity.this);
						// If scaling yields null, saving is skipped and the returned extra carries
						// null; if scaling throws FileNotFoundException, the unscaled crop is
						// returned.
						if (bitmap != null) {
							BitmapManager.getInstance().saveBitmap(UserSession.getUid(), bitmap, CropImageActivity.this);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The caller reads the bitmap from the "extra-data" extra of the RESULT_OK
					// intent.
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("extra-data", bitmap);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();

				} catch (Exception e) {
					LogUtil.error("CropImageActivity", e.toString());
				}
			}
		});
	}

	/**
	 * 加载编辑区域的图片
	 * */
	private void loadImage() {
		Intent intent = getIntent();
		// The caller must pass "type" as "camera", with a file "path" extra, or "gallery", with
		// the picker's result Intent as the "intent" extra; any other value leaves the crop view
		// empty.
		String type = intent.getStringExtra("type");
		int orientation = 0;
		// BitmapManager类进行前期处理
		BitmapManager bitmapManager = BitmapManager.getInstance();
		// Decoding uses the screen size as its limit on the shared manager; the confirm handler
		// later overwrites this limit.
		bitmapManager.setMaxSize(ViewUtil.screenWidth, ViewUtil.screenHeight);
		if (type.equals("camera")) {// 拍照选择图片
			String path = intent.getStringExtra("path");
			try {
				orientation = BitmapManager.getExifRotation(path);
				bitmap = bitmapManager.decodeFile(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else if (type.equals("gallery")) {// 从相册选择图片
			try {
				// The picker's inline "data" thumbnail is used when present, and the Uri is
				// decoded only when it is absent; orientation is read only on the Uri path.
				Intent galleryIntent = intent.getParcelableExtra("intent");
				Uri uri = galleryIntent.getData();
				Bundle bundle = galleryIntent.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data");
					if (bitmap == null) {// 如果bitmap为空，使用uri进行decode
						if (uri != null) {// uri不为空的话用uri进行decode
							orientation = getImageOrientation(uri);
							bitmap = bitmapManager.decodeUri(uri, this);
						}
					}
					this.bitmap = bitmap;
				} else {// bundle为空的时候，使用uri进行decode
					if (uri != null) {
						orientation = getImageOrientation(uri);
						bitmap = bitmapManager.decodeUri(uri, this);
					}
					this.bitmap = bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		}
		// Rotation is applied after the image is set so it acts on the loaded bitmap; 0 means no
		// rotation or no known orientation.
		if (orientation != 0) {// 图片翻转
			cropView.rotateImage(orientation);
		}
	}

	/**
	 * 得到图片的旋转角度
	 * */
	private int getImageOrientation(Uri uri) {
		// Reads the orientation column from the first row of the Uri's query; a stored "90"
		// returns 90, while a null cursor, an empty or non-numeric value, or any exception returns
		// 0.
		int orientation = 0;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				String strOrientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				if (strOrientation != null && !"".equals(strOrientation)) {
					try {
						orientation = Integer.parseInt(strOrientation);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						orientation = 0;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.error("CropImage", "get orientation error");
		}
		return orientation;
	}

	// 释放资源
	@Override
	protected void onDestroy() {
		// Only the decoded source bitmap is recycled; the cropped bitmap was handed to the caller
		// separately.
		super.onDestroy();
		// 强制recycle掉bitmap
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
}
