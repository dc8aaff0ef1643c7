/*
 * Sends SMS verification-code requests and checks typed codes against codes kept locally.
 * sendVerifyCode stores the server's codeVerify value in VerifyCodeDao with a half-hour expiry and
 * runs a 60-second countdown on the send button. verifyCode later hashes the typed code with
 * USER_NOTIFY_KEY and looks for a matching, unexpired row for that phone.
 */
package com.obdera.chinaacc.phone.login.controller;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.dao.VerifyCodeDao;
import com.obdera.chinaacc.phone.personal.profile.TimeUtils;
import com.obdera.chinaacc.phone.personal.profile.VerifyCode;
import com.obdera.chinaacc.phone.personal.profile2.ApiRequests;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterDataController {
	private Context context;

	public RegisterDataController(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only when a stored code for this phone equals the hash and has not expired; any
	 * exception, such as a failed query or a non-numeric time, leaves it false.
	 */
	public boolean verifyCode(String code, String phone) {
		this.phoneNumber = phone;
		boolean result = false;
		String key = getNotifyKey();
		// The typed code is joined with the key before hashing, e.g. "123456" plus the key is what
		// gets MD5-hashed.
		String md5Code = code + key;
		String mD5Code = Md5Util.md5Utf8(md5Code);
		ArrayList<VerifyCode> LocalVerifyCodeList = new ArrayList<VerifyCode>();
		try {
			LocalVerifyCodeList=VerifyCodeDao.queryVerifyCodes(phone);
			for (int i = 0; i < LocalVerifyCodeList.size(); i++) {
				VerifyCode verifyCode = LocalVerifyCodeList.get(i);
				String currentCode = verifyCode.getCode();
				long verifyExpireTime = Long.valueOf(verifyCode.getExpireTime());
				long currentTime = Long.valueOf(TimeUtils.getCurrentTimeString());
				// The check passes when the current time is at or before the stored expiry time.
				if (mD5Code.equals(currentCode)&&currentTime<=verifyExpireTime) {
					result = true;
					// Every code stored for this phone is deleted on a match, so the same code
					// cannot pass twice.
					VerifyCodeDao.deleteVerifyCode(phone);
					break;			
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private String phoneNumber;
	private CodeCountDownTimer countDownTimer;

	// 发送验证码
	public void sendVerifyCode(final String phoneNumber, final TextView button,
			final EditText editText) {
		this.phoneNumber = phoneNumber;
		String requestUrl = ApiRequests.requestVerifyCode(phoneNumber, context);
		StringRequest request = new StringRequest(requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String resultCode = "";
						String serverCode = "";
						JSONObject json;
						try {
							json = new JSONObject(response);
							resultCode = json.getString("code");// 服务器返回的发送结果标志："1" 发送成功，"2" 请求超时，"-2" 手机号已被绑定
							serverCode = json.getString("codeVerify");// 服务器返回的验证码
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.error(TAG, "JSONObject error");
						}
						// If the JSON cannot be parsed, resultCode stays "" and the reply falls to
						// the generic failure toast.
						if (resultCode.equals("1")) {
							// Counts down 60 seconds in one-second ticks on the send button.
							countDownTimer = new CodeCountDownTimer(60 * 1000,1000, button, editText);
							countDownTimer.start();
							//把获取到的验证码存入数据库
							try {
								VerifyCode verifyCode = new VerifyCode();
								verifyCode.setPhone(phoneNumber);
								verifyCode.setCode(serverCode);
								// The stored code expires half an hour after it is received, which
								// verifyCode enforces.
								verifyCode.setExpireTime(TimeUtils.getTimeAfterHalfHour());
								VerifyCodeDao.insertVerifyCode(verifyCode);
							} catch (Exception e1) {
								LogUtil.error(TAG, e1.toString());

							}
							Toast.makeText(context, "验证码已成功发送到您的手机",Toast.LENGTH_SHORT).show();
						} else if (resultCode.equals("2")) {
							Toast.makeText(context, "请求超时，请稍候再试",Toast.LENGTH_SHORT).show();
							button.setText("重新获取验证码");
						} else if (resultCode.equals("-2")) {
							Toast.makeText(context, "手机号已经被绑定",Toast.LENGTH_SHORT).show();
							button.setText("重新获取验证码");
						} else {
							Toast.makeText(context, "验证码发送失败",Toast.LENGTH_SHORT).show();
							button.setText("重新获取验证码");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; no toast is shown and the button is left
						// unchanged.
						LogUtil.error(TAG, error.toString());
					}
				});
		// A 10-second timeout with zero retries, so a slow send is not repeated.
		DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
				10 * 1000, 0, 1.0f);
		request.setRetryPolicy(defaultRetryPolicy);
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * 获取验证码请求的秘钥
	 */
	private String getNotifyKey() {
		return ConfigManager.getInstance().getProperties()
				.getProperty("USER_NOTIFY_KEY");
	}
	public static String TAG = "RegiesterDataContrller";

	/**
	 * Locks the send button while a code is pending and restores it when the time runs out.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		private TextView button;
		private EditText editText;

		public CodeCountDownTimer(long millisInFuture, long countDownInterval,
				TextView button, EditText editText) {
			super(millisInFuture, countDownInterval);
			this.button = button;
			this.editText = editText;

		}

		@Override
		public void onFinish() {
			button.setText("重新获取验证码");
			button.setClickable(true);
			button.setTextColor(ViewUtil.getContext().getColor(R.color.regiest_node_color));
			button.setBackgroundResource(R.drawable.register_vertify_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setClickable(false);
			// Integer division gives whole seconds, e.g. 42500 ms left shows "42秒".
			button.setText(millisUntilFinished / 1000 + "秒");// 秒
			button.setTextColor(ThemeColor.textColor);
			button.setBackgroundResource(R.drawable.register_node_btn_gray);
		}
	}

}
