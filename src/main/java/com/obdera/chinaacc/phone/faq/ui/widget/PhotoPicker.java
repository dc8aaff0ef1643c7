/*
 * Handles images for the ask screen. showPickerDialog offers the camera, which calls takePhoto and
 * starts capture with request code 1 into the content provider's URI, or the gallery, which starts
 * ListImageActivity with request code 2. The hosting activity handles those results and can call
 * saveImage to scale the picture and write it to the cache. The last decoded bitmap stays in a
 * field so recycleBitmap can free it. showSaveDialog reports the draft choice through
 * SaveCallback, which must be set before either button is tapped.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.image.ImageUtils;
import com.obdera.chinaacc.phone.faq.ui.ListImageActivity;
import com.obdera.chinaacc.phone.faq.view2.FaqActionDialog;
import com.obdera.chinaacc.phone.personal.widget.imagecropper.InternalStorageContentProvider;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.widget.ToastUtil;

public class PhotoPicker {
	private Activity activity;
	private Uri imageUri;
	private FaqActionDialog dialog;
	private FaqAskView askView;
	/**
	 * Sent to the gallery as "canSelectNum". It stays 0 until setSelectCount is called.
	 */
	private int selectCount;
	private SaveCallback saveCallback;
	private Bitmap bitmap;

	public PhotoPicker(Activity activity, FaqAskView askView) {
		this.activity = activity;
		this.askView = askView;
	}

	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}

	public void showPickerDialog() {
		// 检测sd卡是否可用
		boolean hasSDCard = FileSpaceUtil.hasSdCard();
		// Without an SD card, only a toast is shown and no dialog opens.
		if (!hasSDCard) {
			ToastUtil.show(activity, "请插入SD卡");
		} else {
			dialog = new FaqActionDialog(activity, R.style.MyDialogStyle,
					R.layout.faq_camera_dialog);
			dialog.show();

			// 设置按钮点击监听
			dialog.setItemButtons(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before either action starts, so it is gone when the
					// camera or gallery screen appears.
					dialog.cancel();
					if (v.getId() == R.id.item_one) { // 拍照
						takePhoto();
					}

					if (v.getId() == R.id.item_two) { // 从相册中选择
						Intent intent = new Intent(activity,
								ListImageActivity.class);
						intent.putExtra("canSelectNum", selectCount);
						activity.startActivityForResult(intent,
								2);
						dialog.cancel();
					}

				}
			}, "拍照", "从相册选择");

			// 设置按钮点击监听
			dialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			}, "取消");
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		String storageState = Environment.getExternalStorageState();
		// Checked again here because takePhoto is public and can be called without going through
		// the dialog.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				Uri uri = InternalStorageContentProvider.CONTENT_URI;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Kept so the activity can read the target URI through getImageUri when result
				// code 1 comes back. It stays null until a capture has been started.
				imageUri = uri;
				activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				Log.d("faq take photo", "cannot take picture", e);
			}
		} else {
			Toast.makeText(activity, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	public Uri getImageUri() {
		return imageUri;
	}

	/**
	 * 显示草稿保存提示
	 */
	public void showSaveDialog() {
		// Replaces the dialog field, so a picker dialog that is still open is no longer
		// referenced.
		dialog = new FaqActionDialog(activity, R.style.MyDialogStyle,
				R.layout.faq_save_question_layout);
		dialog.show();
		dialog.setSaveDraftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				saveCallback.onSave();
			}
		}, "保存");
		dialog.setSaveCancelButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				saveCallback.onCancel();
			}
		}, "取消");
	}

	/**
	 * 保存图片并返回文件路径
	 */
	public String saveImage(Uri uri) {
		// If loading fails, nothing is saved and null is returned.
		try {
			bitmap = ImageUtils.loadScaledBitmap(activity.getContentResolver(),
					uri);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		// A null bitmap, whether from an exception or from the loader itself, means no file is
		// written.
		if (bitmap == null) {
			return null;
		}
		String fileName = newFileName();
		ImageUtils.saveBitmap(fileName, bitmap, activity);
		// Returns the cache path under the timestamp name, for example "1234567.jpg" for a time
		// value of 1234567.
		return ImageUtils.getCacheFile(fileName, activity).getPath();
	}

	/**
	 * 获取一个新的文件名
	 */
	private String newFileName() {
		return String.valueOf(System.currentTimeMillis()) + ".jpg";
	}

	public void validateQuestion(FaqQuestion question) {
		if (question.getContent() != null) {

		}
	}

	/**
	 * Only the most recently saved bitmap is held, so earlier ones are not recycled here.
	 */
	public void recycleBitmap() {
		if (bitmap != null)
			bitmap.recycle();
	}

	public void setSaveCallback(SaveCallback saveCallback) {
		this.saveCallback = saveCallback;
	}

	public static interface SaveCallback {
		public void onSave();
		public void onCancel();
	}
}
