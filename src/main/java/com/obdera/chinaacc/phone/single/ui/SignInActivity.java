/*
 * Shows the user's sign-in state for the month and lets them sign in for the day. On load,
 * loadMonth sends a GET with signed parameters, and showMonth fills the three texts and the wave
 * height from the parsed reply. A tap on the sign button posts the same kind of signed parameters.
 * When the reply reports success, loadMonth runs again so the count and wave include the new day.
 * Both requests share one error listener and are queued under TAG.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.single.model.DownloadTask;
import com.obdera.chinaacc.phone.single.model.ExamSchedule;
import com.obdera.chinaacc.phone.single.signin.SignInParser;
import com.obdera.chinaacc.phone.single.view.SignDynamicWave;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 打卡签到：本月已签到的天数（波浪的高度）和提示，签到按钮每天记一次
 */
public class SignInActivity extends BaseActivity {

	/**
	 * Tag given to every request this screen queues on the application's queue.
	 */
	public static final String TAG = "SignInActivity";

	private TextView backButton, topText, bottomText, countText, signButton;
	private SignDynamicWave waveView;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_sign_in);
	}

	/**
	 * Nothing to prepare here; all data comes from the network in loadData.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		backButton = (TextView) findViewById(R.id.bar_left);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.title_activity_sign_in);
		waveView = (SignDynamicWave) findViewById(R.id.sign_wave);
		topText = (TextView) findViewById(R.id.tv_sign_top);
		bottomText = (TextView) findViewById(R.id.tv_sign_bottom);
		countText = (TextView) findViewById(R.id.tv_sign_count);
		signButton = (TextView) findViewById(R.id.btn_sign_in);
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	@Override
	protected void loadData() {
		loadMonth();
	}

	/** The signed parameters of both calls: userID, time, platformSource, pkey=md5(userID+time+PERSONAL_KEY3). */
	private Map<String, String> params() {
		// The time string is built once and used both as the sent time and inside the md5, so the
		// two match. Each call gives a new time and a new pkey.
		String time = DateUtil.formatDateTime(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", UserSession.getUid());
		params.put("time", time);
		params.put("platformSource", "1");
		params.put("pkey", Md5Util.md5Utf8(UserSession.getUid() + time
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")));
		return params;
	}

	/**
	 * Joins the base address stored under courseapi with the path stored under the given key.
	 */
	private String url(String key) {
		return ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty(key);
	}

	private void loadMonth() {
		// The month query is a GET: StringUtil.buildUrl puts the signed parameters into the
		// address.
		StringRequest request = new StringRequest(StringUtil.buildUrl(url("SIGN_IN_MONTH_INTERFACE"), params()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						showMonth(SignInParser.parseSignIn(json));
					}
				}, errorListener);
		BaseApplication.getInstance().addRequest(request, TAG);
	}

	private void showMonth(ExamSchedule schedule) {
		// Any code other than 1 is a failure: the server message is shown and the views keep their
		// previous values.
		if (schedule.code != 1) {
			ToastUtil.showToast(this, schedule.message);
			return;
		}
		topText.setText(schedule.topMessage);
		bottomText.setText(schedule.bottomMessage);
		countText.setText(String.valueOf(schedule.monthSignNumber));
		// The wave height follows the month's sign count; invalidate makes the view redraw with
		// it.
		waveView.setyOffset(schedule.monthSignNumber);
		waveView.invalidate();
	}

	private void signIn() {
		// Built once at tap time and captured, so getParams returns this same signed map whenever
		// Volley asks for the POST body.
		final Map<String, String> params = params();
		StringRequest request = new StringRequest(Request.Method.POST, url("SIGN_IN_INTERFACE"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						DownloadTask status = SignInParser.parseSignInStatus(json);
						// The status text is shown whether or not the sign-in succeeded.
						ToastUtil.showToast(SignInActivity.this, status.path);
						// Only id 1 with done set counts as a new sign-in. In that case the month
						// is reloaded so the count and wave include today.
						if (status.id == 1 && status.done) {
							loadMonth();
						}
					}
				}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().addRequest(request, TAG);
	}

	/**
	 * Shared by both requests: any Volley error, such as no network or a server error, gives the
	 * same generic toast.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showToast(SignInActivity.this, R.string.global_generic_error);
		}
	};
}
