/*
 * Hosts the profile fragment and drives avatar changes. takePhoto starts the camera writing into a
 * temp file, and onActivityResult routes the camera result (9528) or the result for request 28
 * into the cropper. The cropper's result (958) carries a bitmap that uploadThumb sends with
 * UserIconLoader, and a 9076 result hands edited info back to the fragment. The fragment, the temp
 * file and the last cropped bitmap are fields shared across these steps, so onCreate must set
 * profileFragment and tempPhotoFile before any result arrives. As a ResultCallback, the activity
 * shows a loading dialog on request start and dismisses it on success or error.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.app.util.BitmapManager;
import com.obdera.chinaacc.phone.personal.home.ProfileFragment;
import com.obdera.chinaacc.phone.personal.widget.imagecropper.InternalStorageContentProvider;
import com.obdera.chinaacc.phone.single.request.UserIconLoader;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;

import java.io.File;

/**
 * 个人信息页面
 */
public class PersonalInfoActivity extends BaseTitleActivity implements
		ResultCallback {
	/**
	 * 头像文件名
	 */
	public static String TEMP_PHOTO_NAME = "temp_photo.jpg";
	/**
	 * 头像文件
	 */
	private File tempPhotoFile;
	/**
	 * Last bitmap returned by the cropper, kept so the upload success callback can show it in the
	 * avatar view and save it under the returned image path.
	 */
	private Bitmap thumbBitmap;
	/**
	 * Created in onCreate; result handlers and upload callbacks reach the avatar picker and the
	 * item list through it.
	 */
	ProfileFragment profileFragment;

	@Override
	public void onSuccess(Object t) {
		// The result is cast to String, so any other result type throws ClassCastException here.
		showModifySuccess((String) t);
	}

	/** The lifecycle's onStart, public as ResultCallback declares it; nothing calls it as a callback. */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only warns; the rest of the setup runs with or without a network.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_LONG)
					.show();
		}
		setTitle(UserSession.getCookie() + "个人资料");
		getLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button broadcasts the "personalActivity" action before finishing, so
				// receivers registered for that action hear of the exit.
				Intent intent = new Intent("personalActivity");
				sendBroadcast(intent);
				finish();
			}
		});
		profileFragment = new ProfileFragment();
		replaceFragment(profileFragment);

		// The temp photo goes to the external storage root when it is mounted, otherwise to the
		// app's internal files directory; takePhoto checks the mount state again when it runs.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory()
					, TEMP_PHOTO_NAME);
		} else {
			tempPhotoFile = new File(getFilesDir(), TEMP_PHOTO_NAME);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is called only inside
		// this branch, so cancelled results are not passed on either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A result carrying an intent is handed to the cropper as a gallery pick, with that
			// intent passed through.
			case 28:
				openCropper(data);
				break;
			// 958 is the request code openCropper uses; the cropped bitmap comes back as the
			// "extra-data" parcelable, and a null bitmap skips the upload.
			case 958:
				Bundle extras = data.getExtras();
				thumbBitmap = (Bitmap) extras.getParcelable("extra-data");
				if (thumbBitmap != null) {
					uploadThumb();
				}
				break;
			case 9528:
				// 9528 is takePhoto's request code; the image is already in tempPhotoFile, so null
				// selects the cropper's camera branch.
				openCropper(null);
				break;
			case 9076:
				// The edited ModifyInfo comes back under "modify_info", the same key
				// PersonalModifyActivity uses when it sets its result.
				ProfileFragment.ModifyInfo info = (ProfileFragment.ModifyInfo) data.getSerializableExtra("modify_info");
				profileFragment.refreshItem(info);
				profileFragment.setItemValue(info);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Uploads the file BitmapManager caches for the current uid. On success it stores the returned
	 * URL, shows the bitmap, saves it under that URL and deletes the cache file. Any exception
	 * thrown while setting up the upload hides the progress and shows the failure toast.
	 */
	private void uploadThumb() {
		try {
			if (NetworkUtil.isNetworkAvailable(this)) {
				String uid = UserSession.getUid();
				String filePath = BitmapManager.getInstance().getCacheFile(uid, this)
						.toString();
				UserIconLoader iconLoader = new UserIconLoader(this.hostContext, filePath,
						new ResultCallback() {
							@Override
							public void onSuccess(Object o) {
								onUploadSuccess((String) o);
							}

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onError(String code) {
								profileFragment.avatarPicker.hideProgress();
								Toast.makeText(getApplicationContext(),
										R.string.user_upload_thumb_fault, Toast.LENGTH_LONG)
										.show();
							}

							public void onUploadSuccess(String imgPath) {
								String uid = UserSession.getUid();
								AppPreferences.getInstance().setImageUrl(uid, imgPath);
								profileFragment.avatarPicker.hideProgress();
								Toast.makeText(getApplicationContext(),
										R.string.user_upload_thumb_success,
										Toast.LENGTH_LONG).show();
								profileFragment.avatarPicker.getAvatar().setImageBitmap(
										thumbBitmap);
								String pic = AppPreferences.getInstance().getImageUrl(
										uid);
								// The item list is refreshed only when the stored image URL reads
								// back empty.
								if (TextUtils.isEmpty(pic)) {
									profileFragment.refreshItem(null);
								}
								// The bitmap is saved under the new path before the uid's cache
								// file is deleted.
								BitmapManager.getInstance().saveBitmap(imgPath,
										thumbBitmap, hostContext);
								BitmapManager.getInstance().deleteCacheFile(uid,
										hostContext);
							}
						}) {
				};
				iconLoader.requestIconUrl();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.global_no_internet, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			LogUtil.error(logTag, e.toString());
			profileFragment.avatarPicker.hideProgress();
			Toast.makeText(getApplicationContext(),
					R.string.user_upload_thumb_fault, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A non-null intent selects the gallery branch and passes the pick along; null selects the
	 * camera branch with the temp file path. Both return under 958.
	 */
	private void openCropper(Intent data) {
		// 打开图片裁剪页面
		Intent cropIntent = new Intent(this, CropImageActivity.class);
		if (data != null) {
			cropIntent.putExtra("type", "gallery");
			cropIntent.putExtra("intent", data);
		} else {
			cropIntent.putExtra("path", tempPhotoFile.getPath());
			cropIntent.putExtra("type", "camera");
		}
		startActivityForResult(cropIntent, 958);
	}

	/**
	 * The output URI is a file URI for tempPhotoFile when storage is mounted, otherwise
	 * InternalStorageContentProvider.CONTENT_URI. Any exception, such as having no camera activity
	 * to handle the intent, is only logged.
	 */
	public void takePhoto() {
		String status = Environment.getExternalStorageState();
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Environment.MEDIA_MOUNTED.equals(status) ? Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 9528);
		} catch (Exception e) {
			Log.d(logTag, "cannot take picture", e);
		}
	}

	@Override
	public void onRequestStart() {
		DialogUtil.showLoading(this, "正在提交...");
	}

	@Override
	public void onError(String msg) {
		DialogUtil.dismissLoading(this);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The message argument is ignored; a fixed success text is shown.
	 */
	public void showModifySuccess(String msg) {
		DialogUtil.dismissLoading(this);
		Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG)
				.show();
	}
}
