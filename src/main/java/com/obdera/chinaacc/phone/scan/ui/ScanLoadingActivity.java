/*
 * Takes the text decoded from a QR code and decides whether it is one of this app's codes; if it
 * is, it fetches the scan result while a spinner rotates. onCreate runs a fixed sequence: the
 * animation starts, handleScanUri parses the URI extra into the UserSession token and version
 * code, and requestScanData sends a ScanResultRequest only when the version code is not -1. Codes
 * that are not the app's own are handed to the system, and the screen finishes. The callback maps
 * result codes to navigateToResult, which opens ScanResultActivity after one second and finishes
 * this screen half a second later.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.request.ScanResultRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

public class ScanLoadingActivity extends BaseActivity {

	private String scanUri;
	private ImageView loadingCircle;
	private ScanResultRequest scanTask;
	private ScanPaper scanResult;

	/**
	 * what 0 carries a ScanPaper in obj and opens the result screen with data. -1 and -2 both open
	 * it without data. Any other code is ignored and the screen stays on the spinner.
	 */
	private ScanCallback resultCallback = new ScanCallback() {
		@Override
		public void handleResult(Message msg) {
			switch (msg.what) {

			case 0:
				scanResult = (ScanPaper) msg.obj;
				navigateToResult(true);
				break;

			case -1:
				navigateToResult(false);
				break;

			case -2:
				navigateToResult(false);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// startLoadingAnimation uses loadingCircle, which initViews assigns, so the views must be
		// bound before this call.
		startLoadingAnimation();
		handleScanUri();
		requestScanData();
	}

	@Override
	public void setupLayout() {
		setContentView(R.layout.activity_scan_loading);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		loadingCircle = (ImageView) findViewById(R.id.loading_circle);
	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {

	}

	private void startLoadingAnimation() {
		Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_circle);
		rotateAnim.setInterpolator(new LinearInterpolator());
		if (rotateAnim != null) {
			loadingCircle.startAnimation(rotateAnim);
		}
	}

	private void handleScanUri() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanUri = bundle.getString("URI");
		}
		LogUtil.debug("", "scanUri " + scanUri);

		if (StringUtil.isEmpty(scanUri)) {
			Toast.makeText(this, "扫描内容为空", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The loop is a breakable block: each break falls through to the foreign-code path,
			// and only a full match returns. For example, "x=abc_3" splits into "x" and "abc_3",
			// then into "abc" and "3", giving token abc and version code 3. "x=abc", "x=a_b" or a
			// text with two '=' signs fails a check and breaks.
			while (true) {
				if (scanUri != null) {
					String[] parts = scanUri.split("=");
					if (parts == null || parts.length != 2) {
						break;
					}
					String[] params = parts[1].split("_");
					if (params == null || params.length != 2) {
						break;
					}
					
					// A non-numeric second part is treated as a foreign code.
					int versionCode;
					try {
						versionCode = Integer.valueOf(params[1]);
					} catch (NumberFormatException e) {
						break;
					}
					UserSession.setToken(params[0]);
					UserSession.setVersionCode(versionCode);
					return;
				}
				break;
			}

			// 不是本应用的二维码时交给系统打开
			UserSession.setToken("-1");
			UserSession.setVersionCode(-1);
			Uri uri = Uri.parse(scanUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no activity can open the URI, the exception is swallowed and this screen still
			// finishes.
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
			finish();
		}
	}

	private void requestScanData() {
		if (UserSession.getVersionCode() != -1) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The request object is created once and reused on later calls.
				if (scanTask == null) {
					scanTask = new ScanResultRequest(resultCallback);
				}
				scanTask.sendRequest();
			} else {
				ToastUtil.showToast(this, "操作失败，请检查您的网络连接");
			}
		}
	}

	private void navigateToResult(final boolean hasData) {
		// Opening the result screen at 1000 ms and finishing this one at 1500 ms keeps the spinner
		// visible until the next screen is up. scanResult stays null on the no-data paths.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ScanResultActivity.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean("hasData", hasData);
				bundle.putSerializable("scanResult", scanResult);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		}, 1000);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);

	}
}
