/*
 * Shows a scan help screen with a title bar, a hotline text that dials the customer number when
 * tapped, and a shortcut into system settings. initViews wires the clicks to onClick, which routes
 * by view id: the hotline goes to callHotLine, the left title button finishes, and the settings
 * text opens the settings screen. Before dialing, callHotLine checks through TelephonyManager that
 * the SIM is ready. It shows a toast instead when the SIM is not ready or the call intent cannot
 * start.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

public class ScanHelpActivity extends BaseActivity implements android.view.View.OnClickListener {
	private TextView callText;
	private TextView titleText;
	private TextView leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_scan_help);
	}

	@Override
	protected void initViews() {
		callText = (TextView) findViewById(R.id.callLay);
		callText.setText(buildHotLineText());
		callText.setOnClickListener(this);
		// Returns false for every action, so the touch is never consumed and the click listener
		// set above still fires.
		callText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				switch (me.getAction()) {
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}

				return false;
			}
		});

		titleText = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(TextView.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		findViewById(R.id.tv_go_sys_setting).setOnClickListener(this);
		initTitleBar();
	}

	private String buildHotLineText() {
		Resources res = getResources();
		String defaultHotLine = res.getString(R.string.customer_phone_num1);
		try {
			// The format resource takes the number as its argument. If formatting throws, the bare
			// number from customer_phone_num1 is returned unchanged.
			defaultHotLine = String.format(res.getString(R.string.free_hot_line), defaultHotLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultHotLine;
	}

	private void initTitleBar() {
		Resources res = getResources();
		titleText.setText("扫描帮助");
		titleText.setTextColor(res.getColor(R.color.white));
	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callLay:
			callHotLine();
			break;
		case R.id.leftButton:
			finish();
			break;
		case R.id.tv_go_sys_setting:
			openSystemSettings();
			break;
		default:
			break;
		}
	}

	private void callHotLine() {
		// Without a ready SIM no call intent is sent; the user only sees a toast.
		if (!isSimCardReady()) {
			Toast.makeText(ScanHelpActivity.this, "手机SIM卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// ACTION_CALL dials directly. If startActivity throws, for example without permission
			// or without a handling activity, the catch tells the user to dial by hand.
			Intent callPhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+getResources().getString(R.string.customer_phone_num1)));
			startActivity(callPhoneIntent);
		} catch (Exception e) {
			Toast.makeText(ScanHelpActivity.this, "启动自动拨号失败，请您手动拨打电话", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 界面回收内存
	 */
	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initData() {

	}

	public boolean isSimCardReady() {
		boolean ready = false;
		try {
			// Any exception from the service lookup or the state query counts as not ready.
			TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// 5 即 SIM_STATE_READY
			if (TelephonyManager.SIM_STATE_READY == phoneManager.getSimState()) {
				ready = true;
			} else {
				ready = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ready = false;
		}
		return ready;
	}

	private void openSystemSettings() {
		// Opens the top-level system Settings screen.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

}
