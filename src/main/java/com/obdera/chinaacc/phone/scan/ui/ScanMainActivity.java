/*
 * Extends the library capture screen with a help link, a light toggle and a title bar, and
 * forwards each decoded code to ScanLoadingActivity. onCreate lets the superclass set up capture
 * first, then gets the vibrator and binds the views. handleDecode passes the raw text under the
 * URI extra and closes this screen 500 ms later. The light button switches the camera light
 * through the inherited cameraManager, keeps lightOn and the button label in step, and vibrates
 * once.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ViewUtil;
import com.google.zxing.Result;
import com.qr.activity.CaptureActivity;

public class ScanMainActivity extends CaptureActivity implements
		android.view.View.OnClickListener {

	private TextView helpText;
	/**
	 * Tracked locally; starting at false means the first tap calls openLight.
	 */
	private boolean lightOn = false;
	private TextView lightButton;
	private Vibrator vibrator;
	private TextView titleText;
	private TextView leftButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		initViews();
	}

	private void initViews() {
		helpText = (TextView) findViewById(R.id.scan_help_txt);
		helpText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanMainActivity.this, ScanHelpActivity.class);
				startActivity(intent);
			}
		});
		
		lightButton = (TextView) findViewById(R.id.tv_open_light);
		lightButton.setOnClickListener(this);
		
		initTitleBar();
	};
	
	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		
		titleText.setText("扫一扫");
		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(TextView.VISIBLE);
		
		findViewById(R.id.bar_right).setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button closes the screen only after a 500 ms delay.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		});
		leftButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A null result is ignored, so scanning stays open.
		if (rawResult != null) {
			LogUtil.debug("ScanMainActivity", "扫描成功... " + rawResult.getText());
			
			Intent intent = new Intent(this, ScanLoadingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("URI", rawResult.getText());
			intent.putExtras(bundle);
			startActivity(intent);
            
            // The delay lets ScanLoadingActivity start before this capture screen finishes.
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 500);
		}
	}

	/**
	 * Waits 100 ms, then vibrates for 200 ms; the repeat index of -1 passed to vibrate plays the
	 * pattern once.
	 */
	long[] vibratePattern = { 100, 200 };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_open_light:
			if (lightOn) {
				cameraManager.closeLight();
				lightButton.setText("开灯");
				lightOn = false;
			} else {
				cameraManager.openLight();
				lightButton.setText("关灯");
				lightOn = true;
			}
			
			vibrator.vibrate(vibratePattern, -1);
			break;

		default:
			break;
		}
	}
}
