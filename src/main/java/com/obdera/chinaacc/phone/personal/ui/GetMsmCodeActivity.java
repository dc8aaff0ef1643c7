/*
 * Runs the forgot-password SMS step: it checks a user name and phone, requests a verification code
 * over Volley, and starts a 60 second resend countdown. On a successful response the returned code
 * is stored locally with an expiry time, and the returned uid is kept in UserSession. On confirm,
 * the typed code is hashed with a configured key and matched against the unexpired stored codes
 * for that phone. A match opens ResetPwdActivity with the uid and typed code. When that activity
 * reports success through result code 11, the login screen is opened with the user name. Input
 * errors appear as short-lived popups anchored under the relevant field.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.login.widget.PasswordToggleHelper;
import com.obdera.chinaacc.phone.personal.dao.VerifyCodeDao;
import com.obdera.chinaacc.phone.personal.profile.TimeUtils;
import com.obdera.chinaacc.phone.personal.profile.VerifyCode;
import com.obdera.chinaacc.phone.personal.profile2.SoftInputUtil;
import com.obdera.chinaacc.phone.personal.profile2.ApiRequests;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.crypto.Md5Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码页面
 */
public class GetMsmCodeActivity extends BaseTitleActivity {
	private EditText userNameEdit;
	private EditText phoneNumEdit;
	private TextView getCodeButton;
	private EditText codeEdit;
	private TextView confirmButton;
	/**
	 * Replaced by a new timer on each successful code request.
	 */
	private CodeCountDownTimer countDownTimer;
	private PasswordToggleHelper inputHelper;

	// 用户名、验证码、手机号密码错误提示控件
	private View userNameError;
	private View codeError;
	private View phoneNumError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmsmcode);

		// 初始化控件
		userNameEdit = (EditText) this.findViewById(R.id.etUserName);
		phoneNumEdit = (EditText) this.findViewById(R.id.etPhoneNum);
		getCodeButton = (TextView) this.findViewById(R.id.btnGetCode);
		codeEdit = (EditText) this.findViewById(R.id.etCode);
		confirmButton = (TextView) this.findViewById(R.id.btnConfirm);

		// 用户名、验证码、手机号密码错误提示控件
		userNameError = findViewById(R.id.etUserName_buttom);
		codeError = findViewById(R.id.etCodebuttom);
		phoneNumError = findViewById(R.id.etPhoneNumbuttom);

		// 注册按钮监听事件
		phoneNumEdit.addTextChangedListener(phoneTextWatcher);
		getCodeButton.setOnClickListener(getCodeClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		phoneNumEdit.setOnEditorActionListener(phoneEditorActionListener);
		codeEdit.setOnEditorActionListener(codeEditorActionListener);
		inputHelper = new PasswordToggleHelper(this);

		titleBar.setTitle("手机验证");
		titleBar.showLeftButton();
		applyTextColors();
		// Each field is bound to its own error-tip view. The views must already be found, so this
		// comes after the findViewById calls.
		inputHelper.bind(userNameEdit, userNameError);
		inputHelper.bind(phoneNumEdit, phoneNumError);
		inputHelper.bind(codeEdit, codeError);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void requestVerifyCode(String userName, final String phoneNum) {
		// 获取手机验证码
		String url = ApiRequests.sendVerifyCode(userName, phoneNum);
		Log.v("MSM", url);
		StringRequest stringRequest = new StringRequest(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the response is not valid JSON, resultCode stays empty and the
						// failure branch is taken.
						JSONObject json = null;
						String resultCode = "";
						try {
							json = new JSONObject(response);
							resultCode = json.getString("code");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.error("GetMsmCodeActivity",
									"JSONObject error");
						}
						String telephone = phoneNum;
						String verifyCode = "";
						// A code of "1" means success. The countdown starts before the stored-code
						// bookkeeping, so a failure while storing is only logged and the success
						// toast still shows.
						if ("1".equals(resultCode)) {
							// 60 * 1000 = 60000 ms, ticking every 1000 ms, so the button stays
							// locked for about one minute.
							int time = 60 * 1000;
							countDownTimer = new CodeCountDownTimer(time,
									1000L, getCodeButton);
							countDownTimer.start();
							try {
								verifyCode = json.getString("verifycode");
								String uid = json.getString("uid");
								UserSession.setUid(uid);
								VerifyCode vcode = new VerifyCode();
								vcode.setPhone(telephone);
								vcode.setVerifyCode(verifyCode);
								vcode.setExpireTime(TimeUtils
										.getTimeAfterHalfHour());
								// The saved record is what checkStoredCode later searches by
								// phone. Its expiry comes from TimeUtils, half an hour ahead.
								VerifyCodeDao.insertVerifyCode(vcode);
							} catch (Exception e) {
								LogUtil.error("GetMsmCodeActivity",
										e.toString());
							}
							ToastUtil.showToast(getApplicationContext(), "验证码已发送到您的手机，请注意查收");
						} else {
							// Replaces the in-progress label that the click listener set before
							// sending.
							getCodeButton.setText("重新获取");
							try {
								String msg = json.getString("msg");
								ToastUtil.showToast(getApplicationContext(), msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getCodeButton.setText("获取验证码");
						Log.v("MSM", error.toString());
						Toast.makeText(getApplicationContext(), "获取验证码失败!",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Volley's DefaultRetryPolicy with a 10000 ms timeout, zero retries and a backoff
		// multiplier of 1.0, so one slow attempt ends in onErrorResponse.
		RetryPolicy policy = new DefaultRetryPolicy(
				10000, 0, 1.0f);
		stringRequest.setRetryPolicy(policy);
		BaseApplication.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * Shared by the get-code button and the keyboard send action on the phone field. The checks
	 * run in order: network, non-empty user name, phone validity. The first failure stops the
	 * request.
	 */
	private void checkAndRequestCode() {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String userName = userNameEdit.getText().toString().trim();
		String phoneNum = phoneNumEdit.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "请输入学员代码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isPhoneValid(phoneNumEdit)) {
			return;
		}
		SoftInputUtil.hideSoftInput(GetMsmCodeActivity.this);
		requestVerifyCode(userName, phoneNum);
	}

	/**
	 * Only the trimmed length is checked. Any 11 characters pass, while 10 or 12 show the
	 * phone_false tip. A null field returns false.
	 */
	private boolean isPhoneValid(EditText mobileEdit) {
		boolean result = false;
		if (mobileEdit != null) {
			String mobile = mobileEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				mobileEdit.requestFocus();
				showErrorTip(R.id.etPhoneNumbuttom, R.string.no_phone);
				return false;
			}
			if (mobile.length() == 11) {
				return true;
			} else {
				mobileEdit.requestFocus();
				showErrorTip(R.id.etPhoneNumbuttom, R.string.phone_false);
				return false;
			}
		}
		return result;
	}

	/**
	 * Read from the app's configuration properties. checkStoredCode appends it to the typed code
	 * before hashing.
	 */
	private String getUserNotifyKey() {
		return ConfigManager.getInstance().getProperties().getProperty(
				"USER_NOTIFY_KEY");
	}

	/**
	 * The uid is taken from UserSession, which the code response filled in, and is then cleared. A
	 * later attempt therefore needs a new code request to get a uid again.
	 */
	private void goToResetPassword() {
		String verifyCode = codeEdit.getText().toString().trim();
		String phone = phoneNumEdit.getText().toString().trim();
		if (checkStoredCode(phone)) {
			Intent intent = new Intent(getApplicationContext(),
					ResetPwdActivity.class);
			String uid = UserSession.getUid();
			intent.putExtra("uid", uid);
			intent.putExtra("verifyCode", verifyCode);
			// ResetPwdActivity is expected to answer with result code 11 and a boolean "result"
			// extra.
			startActivityForResult(intent, 11);
			UserSession.setUid("");
		} else {
			showErrorTip(R.id.etCode, R.string.code_false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. Case 11 falls through into default, which only
		// breaks.
		switch (resultCode) {
		case 11:
			boolean isSucceed = data.getBooleanExtra("result", false);
			if (isSucceed) {
				String userName = userNameEdit.getText().toString().trim();
				// 修改密码成功之后，跳转到登录页面
				Intent intent = new Intent("com.obdera.chinaacc.phone.action.Login");
				intent.putExtra("userName", userName);
				startActivity(intent);
				finish();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取短信验证码
	 */
	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getCodeButton.setText("获取中...");
			String userName = userNameEdit.getText().toString().trim();
			String phone = phoneNumEdit.getText().toString().trim();
			if (userName.equals("")) {
				showErrorTip(R.id.etUserName_buttom, R.string.user_null);
				return;
			}
			if (phone.equals("")) {
				showErrorTip(R.id.etPhoneNumbuttom, R.string.no_phone);
				return;
			}
			checkAndRequestCode();
		}
	};

	/**
	 * 计时器
	 */
	class CodeCountDownTimer extends CountDownTimer {
		private TextView button;

		public CodeCountDownTimer(long millisInFuture,
				long countDownInterval, TextView button) {
			super(millisInFuture, countDownInterval);
			this.button = button;
		}

		@Override
		public void onFinish() {
			button.setText("重新获取");
			button.setClickable(true);
			button.setTextColor(getResources().getColor(
					R.color.regiest_node_color));
			button.setBackgroundResource(R.drawable.register_vertify_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setClickable(false);
			// Integer division truncates, so 59400 ms left shows as 59.
			button.setText((millisUntilFinished / 1000) + "秒");
			button.setTextColor(ThemeColor.themeColor);
			button.setBackgroundResource(R.drawable.register_node_btn_gray);
		}
	}

	/**
	 * 短信验证码确认，并跳转至重置密码页面
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only this button path runs checkInputs. The keyboard send on the code field calls
			// goToResetPassword directly.
			if (checkInputs()) {
				goToResetPassword();
			}
		}
	};

	private TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// when send is pressed, request the verify code
	private TextView.OnEditorActionListener phoneEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent arg2) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
				// step 1: get vertifyCode
				checkAndRequestCode();
				break;
			default:
				break;
			}
			// Returns true for every action id, so all editor actions on this field are treated as
			// handled.
			return true;
		}
	};

	/**
	 * The keyboard send action on the code field goes to the reset step without the empty-field
	 * checks. An empty code simply fails to match in checkStoredCode.
	 */
	private TextView.OnEditorActionListener codeEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent arg2) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
				// step2: goto reset password interface;
				goToResetPassword();
				break;
			default:
				break;
			}
			return true;
		}
	};

	private void applyTextColors() {
		if (userNameEdit != null) {
			userNameEdit.setTextColor(getResources().getColor(R.color.black));
		}
		if (phoneNumEdit != null) {
			phoneNumEdit.setTextColor(getResources().getColor(R.color.black));
		}
		if (codeEdit != null) {
			codeEdit.setTextColor(getResources().getColor(R.color.black));
		}
	}

	// show error tip
	private void showErrorPopup(final View view, String errorInfo) {
		// A new PopupWindow is built on every call, so the isShowing check below is always false
		// at that point.
		View contentView = View.inflate(getApplicationContext(),
				R.layout.pop_alert, null);
		final PopupWindow popupWindow = new PopupWindow(contentView);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		try {
			if (!popupWindow.isShowing()) {
				TextView text = (TextView) popupWindow.getContentView();
				text.setText(errorInfo);
				popupWindow.showAsDropDown(view);
			}
			Handler handler = new Handler();
			// The Thread is used only as a Runnable posted to this thread's Handler and is never
			// started. It closes the popup after 2000 ms if it is still showing.
			handler.postDelayed(new Thread() {
				@Override
				public void run() {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}, 2000);
		} catch (Exception e) {
			LogUtil.error("GetMsmCodeActivity", e.toString());
		}
	}

	public void showErrorTip(int anchorId, int messageId) {
		String errorMessage = this.getString(messageId);
		// The anchor is usually an error view under a field. The code-mismatch case passes etCode
		// itself.
		showErrorPopup(findViewById(anchorId), errorMessage);
	}

	/**
	 * Fields are checked in the order user name, phone, code. Only the first empty one gets a tip,
	 * so one popup appears at a time.
	 */
	public boolean checkInputs() {
		boolean checkResult = false;
		String userName = userNameEdit.getText().toString().trim();
		String phone = phoneNumEdit.getText().toString().trim();
		String verifyCode = codeEdit.getText().toString().trim();
		if (userName.equals("")) {
			showErrorTip(R.id.etUserName_buttom, R.string.user_null);
		} else if (phone.equals("")) {
			showErrorTip(R.id.etPhoneNumbuttom, R.string.no_phone);
		} else if (verifyCode.equals("")) {
			showErrorTip(R.id.etCodebuttom, R.string.code_notnull);
		} else {
			checkResult = true;
		}
		return checkResult;
	}

	public boolean checkStoredCode(String phone) {
		boolean isCodeCorrectly = false;
		// The typed code plus the configured key is MD5-hashed as UTF-8, and that digest is
		// compared with the stored value.
		String userCode = Md5Util.md5Utf8(codeEdit.getText()
				.toString().trim() + this.getUserNotifyKey());
		ArrayList<VerifyCode> list = new ArrayList<VerifyCode>();
		try {
			list = VerifyCodeDao.queryVerifyCodes(phone);
			for (int i = 0; i < list.size(); i++) {
				VerifyCode vcode = list.get(i);
				String vertifycode = vcode.getVerifyCode();
				// Both times are parsed as long values from TimeUtils strings. A code matches only
				// while the current time is at or before its expiry.
				long timestamp = Long.valueOf(vcode.getExpireTime());
				long curtime = Long.valueOf(TimeUtils.getCurrentTimeString());
				if (userCode.equals(vertifycode) && curtime <= timestamp) {
					isCodeCorrectly = true;
					// A match deletes every stored code for this phone, so a code can be used only
					// once.
					VerifyCodeDao.deleteVerifyCode(phone);
					break;
				}
			}
		} catch (Exception e) {
		}
		return isCodeCorrectly;
	}
}
