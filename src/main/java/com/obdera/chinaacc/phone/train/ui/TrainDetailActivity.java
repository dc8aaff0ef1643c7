/*
 * Shows a training page in a WebView and, on opening, reports a single-question statistic to the
 * server. initViews sets up the views and sends the report when a questionID extra is present and
 * the network is available. bindListeners ties the progress bar to page load progress and keeps
 * link clicks inside the WebView. loadData then loads the url extra. The report is a Volley POST
 * whose form fields include an MD5 pkey computed over those fields plus two keys.
 */
package com.obdera.chinaacc.phone.train.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.tracking.util.StringChecker;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 训练详情页
 * 
 * 
 */
public class TrainDetailActivity extends BaseActivity {
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private WebView webView;
	private String url;
	private String title;
	private ImageView backImage;
	private LoadErrLayout errorLayout;
	private ProgressBar progressBar;
	/**
	 * -1 means the extra was missing, and it stops the statistics request from being sent.
	 */
	private int questionId;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_train_detail_layout);
	}

	@Override
	protected void initData() {
		url = this.getIntent().getStringExtra("url");

		title = this.getIntent().getStringExtra("title");
		questionId = this.getIntent().getIntExtra("questionID", -1);
	}

	@Override
	protected void initViews() {
		// title
		titleView = (TextView) findViewById(R.id.title_tview);
		// rightButton
		rightButton = (TextView) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);

		// leftButton
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.setTouchPadding(leftButton, 100, 100, 100, 100);
		backImage = (ImageView) findViewById(R.id.back_layout);
		webView = (WebView) findViewById(R.id.detail);
		WebSettings settings = webView.getSettings();
		// 设置是否支持JavaScript
		settings.setJavaScriptEnabled(true);
		// Form data and passwords typed into the page are not stored by the WebView.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminate(true);
		errorLayout = (LoadErrLayout) findViewById(R.id.load_err);

		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		titleView.setText(title);
		// Runs during initViews, before loadData, so the report is queued whether or not the page
		// later loads.
		saveQuestionAnswer(questionId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		errorLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the load is complete and the bar is hidden. Any lower value, e.g. 40,
				// shows the bar again, including on later in-page navigations.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				String errorHtml = "页面请求失败,请检查网络是否异常!";
				// Replaces the failed page with a short inline HTML message in the same WebView.
				webView.loadData(errorHtml, "text/html; charset=UTF-8", null);

			}
		});
	}

	@Override
	protected void loadData() {
		// The bar stays hidden until the WebChromeClient reports progress for the new load.
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		errorLayout.setErrVisible(false);
		// A missing or empty url leaves the WebView blank.
		if (StringChecker.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 单题统计
	 */
	private void saveQuestionAnswer(int questionID) {
		// Needs both a real question id and an available network. Without either, no request is
		// built or sent.
		if (questionID != -1
				&& NetworkUtil
						.isNetworkAvailable(TrainDetailActivity.this.activity)) {
			Properties prop = ConfigManager.getInstance().getProperties();
			// 请求地址
			String urlString = prop.getProperty("courseapi")
					+ prop.getProperty("SAVEQUESTIONANWSER");
			PostStringRequest request = new PostStringRequest(
					urlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							Log.v(logTag, json);
							// The response only goes to the log and a JSON parse checking for code
							// 1. Nothing from it changes the screen, and parse errors are printed
							// and ignored.
							if (!TextUtils.isEmpty(json)) {
								try {
									JSONObject jsonObj = new JSONObject(json);
									if (jsonObj.has("code")) {
										String code = jsonObj
												.getString("code");
										if ("1".equals(code)) {
											jsonObj.optString("msg");
											jsonObj.optString("retNum");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.v(logTag, error.toString());
						}
					});
			Map<String, String> params;
			try {
				// Fields are put into the map that getParams returns. If it throws
				// AuthFailureError, the fields are skipped, but the request is still queued below.
				params = request.getParams();
				String userID = UserSession.getUid();
				String ltime = AppPreferences.getInstance().getLtime();
				String platformSource = "1";
				String version = DeviceInfo.getVersionName(activity);
				// Formatted once and used both in the hash and as the time field, so the two
				// always match.
				String time = DateUtil.formatDateTime(new Date());
				String personalKey = AppPreferences.getInstance()
						.getPrivateKey();
				// MD5 over the concatenation, in this order, of userID, questionID,
				// platformSource, version, time, the PERSONAL_KEY3 property and the private key.
				// For example, user u1, question 5, source 1 and version 2.0 start the text
				// u1512.0. The two keys are hashed but not sent as fields.
				String pkey = Md5Util
						.md5Utf8(userID
								+ questionID
								+ platformSource
								+ version
								+ time
								+ prop.getProperty("PERSONAL_KEY3")
								+ personalKey);
				params.put("userID", userID);
				params.put("questionID", "" + questionID);
				params.put("ltime", ltime);
				params.put("platformSource", platformSource);
				params.put("version", version);
				params.put("time", time);
				params.put("pkey", pkey);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			// The request is queued tagged with logTag.
			BaseApplication.getInstance().addRequest(request, logTag);
		}
	}
}
