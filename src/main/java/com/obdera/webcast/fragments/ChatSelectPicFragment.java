/*
 * A bottom-right dialog offers three actions: take a photo with the camera, pick an image from the
 * gallery, or cancel. Taking a photo first creates an empty timestamp-named JPEG file in a "cdel"
 * folder on external storage. It records that file's location in imageUri and imagePath, then
 * launches the camera with request code 1. Picking launches the gallery picker with request code
 * 2. onActivityResult repackages the returned data into a new Intent, forwards it to the target
 * fragment and dismisses the dialog, so the caller must set a target fragment to receive the
 * image.
 */
package com.obdera.webcast.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.webcast.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ChatSelectPicFragment extends DialogFragment implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so the request code 1 fallback in
	 * onActivityResult still has the camera output location after the fragment is recreated.
	 */
	private Uri imageUri = null;
	private String imagePath;

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private LinearLayout popLayout;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation; the keys read here must match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			imagePath = savedInstanceState.getString("imagePath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		outState.putString("imagePath", imagePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-title feature is requested here, before the view returned below becomes the
		// dialog's content.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The ColorDrawable colour 0x000000 has an alpha byte of zero, so the window background is
		// fully transparent and only the inflated layout shows.
		this.getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM
				| Gravity.RIGHT;
		this.getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x000000));

		view = inflater
				.inflate(R.layout.pic_select_dialog, container, false);

		btn_take_photo = (Button) view.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		popLayout = (LinearLayout) view.findViewById(R.id.pop_layout);

		initEvent();
		return view;
	}

	private void initEvent() {

		// Taps inside the panel are consumed here and only show a toast hint to tap outside the
		// window to close it.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity().getApplicationContext(),
						"提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		btn_cancel.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_take_photo:

			// 先要判断是否有SDCard卡
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				System.out.println("有sdcard！");
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 创建文件夹
						String path = Environment
								.getExternalStorageDirectory()
								.getAbsoluteFile().toString() + "/cdel";
						File fileDir = new File(path);
						if (!fileDir.exists()) {
							fileDir.mkdir();
						}

						// The name is the current time in milliseconds, so a clock reading of
						// 1234567890123 gives "1234567890123.jpg".
						String fileName = (String.valueOf(new Date().getTime()) + ".jpg")
								.trim();
						// 创建文件，存放照片
						File file = new File(path, fileName);
						// If the file cannot be created, the method returns without starting the
						// camera, and imageUri keeps whatever value it held before.
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// imageUri is assigned before the camera starts, so the fallback in
						// onActivityResult and the saved instance state both see this file.
						imageUri = Uri.fromFile(file);
						// 为拍摄的图片指定一个存储的路径
						imagePath = imageUri.getPath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						// Request code 1 marks a camera result in onActivityResult; code 2 marks a
						// gallery result.
						startActivityForResult(intent, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.btn_pick_photo:
			try {
				Intent intent = new Intent();

				// The plain Intent created above is replaced by a gallery pick intent over
				// external image content.
				intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException anfe) {
			}
			break;
		case R.id.btn_cancel:

			// Cancel dismisses the dialog without forwarding any result.
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged");
		// A landscape configuration has its orientation field rewritten to portrait on the object
		// itself before it reaches super; a portrait configuration passes through unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("横屏");
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(newConfig);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("竖屏");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves every touch event unconsumed.
		return false;
	}

	@Override

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = null;
		// Any result other than RESULT_OK, such as a cancelled camera, is dropped and the dialog
		// stays open.
		if (resultCode == Activity.RESULT_OK) {
			intent = new Intent();
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null)
					intent.putExtras(data.getExtras());
				// A gallery pick carries its image URI in getData. A camera launched with
				// EXTRA_OUTPUT may return no URI or no Intent at all, so for request code 1 the
				// stored imageUri is used instead.
				if (data.getData() != null)
					intent.setData(data.getData());
				else if (requestCode == 1) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.setData(imageUri);
				}

			} else {
				if (requestCode == 1) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.setData(imageUri);
				}
			}
			// The original requestCode is passed on so the target can tell camera results from
			// gallery results. Without a target the result is lost, but the dialog is still
			// dismissed.
			if (getTargetFragment() != null)
				getTargetFragment().onActivityResult(requestCode, resultCode,
						intent);
			this.dismiss();
		}
	}
}
