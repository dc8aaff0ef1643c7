/*
 * Sets a new password for a user id and verification code that arrive as intent extras. doReset,
 * reached from the reset button or the keyboard's send action, validates the field, checks both
 * extras, locks the button and sends a Volley request. When the server answers with code "1", the
 * handler finishes after 900 ms, returning the uid, the entered password and a success flag under
 * result code 11. The pending request is kept so onDestroy can cancel it, and the text watcher
 * switches the button's look and clickability as the field becomes empty or non-empty.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.login.widget.PasswordToggleHelper;
import com.obdera.chinaacc.phone.personal.profile2.ApiRequests;
import com.obdera.chinaacc.phone.personal.profile2.SoftInputUtil;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 * 
 */
public class ResetPwdActivity extends BaseTitleActivity {

	private EditText etPwd;
	private Button btnReset;
	/**
	 * The last request sent. onDestroy cancels it if it is still live, so Volley delivers none of
	 * its callbacks afterwards.
	 */
	private StringRequest request;
	private PasswordToggleHelper passwordHelper;
	private View wordButton;
	private ImageView passToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		titleBar.setTitle("设置新密码");
		titleBar.showLeftButton();
		wordButton = findViewById(R.id.word_buttom);
		passToggle = (ImageView) findViewById(R.id.pass_view);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnReset = (Button) findViewById(R.id.btnReset);
		passwordHelper = new PasswordToggleHelper(this);
		passwordHelper.attach(etPwd, wordButton);
		passwordHelper.attach(passToggle, etPwd);
		btnReset.setOnClickListener(resetClickListener);
		etPwd.setOnEditorActionListener(editorActionListener);
		etPwd.addTextChangedListener(textWatcher);
		// The password field's text is set to black.
		updateTextColor();
	}

	@Override
	protected void onDestroy() {
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
		super.onDestroy();
	}

	private View.OnClickListener resetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doReset();
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
				ResetPwdActivity.this.doReset();
				break;
			default:
				break;
			}
			// Returning true consumes every editor action, not only send.
			return true;
		}
	};

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, the
	 * main thread, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				String uid = getIntent().getStringExtra("uid");
				// The password is read from the field again when the message runs, 900 ms after
				// success.
				String pwd = etPwd.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("uid", uid);
				intent.putExtra("pwd", pwd);
				intent.putExtra("result", true);
				// The result code is 11, not RESULT_OK, so the caller must check for 11.
				ResetPwdActivity.this.setResult(11, intent);
				ResetPwdActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断密码是否符合规则
	 */
	protected boolean validatePassword(EditText etPwd) {
		boolean result = false;
		if (etPwd != null) {
			// The length is counted after trimming and must be 6 to 15 inclusive: "abc12" fails,
			// "abc123" passes, and surrounding spaces don't count.
			String pwd = etPwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				etPwd.requestFocus();
				etPwd.setError("密码不能为空!");
			} else if (pwd.length() < 6 || pwd.length() > 15) {
				etPwd.requestFocus();
				etPwd.setError(String.format("请输入%d-%d位字符!", 6, 15));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 重置用户密码
	 */
	protected void resetPassword(String uid, String pwd, String verifyCode) {
		String url = ApiRequests.modifyPassword(uid, pwd, verifyCode);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideLoadingDialog();
				try {
					JSONObject result = new JSONObject(response);
					// getString also turns a numeric 1 into "1", so either JSON form counts as
					// success.
					String code = result.getString("code");
					if ("1".equals(code)) {
						Toast.makeText(getApplicationContext(), "密码设置成功,将自动返回登录界面.",
								Toast.LENGTH_SHORT).show();
						// The finish is delayed 900 ms through message 11, so the toast appears
						// first.
						handler.sendEmptyMessageDelayed(11, 900);
					} else {
						String msg = result.getString("msg");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The button is re-enabled after any reply, parsed or not; the error listener does
				// the same.
				btnReset.setClickable(true);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("MSM", error.toString());
				hideLoadingProgress();
				btnReset.setClickable(true);
			}
		};
		request = new StringRequest(url, listener, errorListener);
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * 重置登陆密码
	 */
	private void doReset() {
		String uid = getIntent().getStringExtra("uid");
		String verifyCode = getIntent().getStringExtra("verifyCode");
		// Validation runs before the extras check. A missing uid or code is only logged: no
		// dialog, no toast, and the button is not locked.
		if (!validatePassword(etPwd)) {
			return;
		}
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(verifyCode)) {
			Log.e("MSM", String.format("uid=%s,verifyCode=%s.", uid, verifyCode));
			return;
		}
		showLoadingDialog("正在重置...");
		// The button stays unclickable until the reply or the error listener re-enables it.
		btnReset.setClickable(false);
		SoftInputUtil.hideSoftInput(this);
		resetPassword(uid, pwd, verifyCode);
	}

	/**
	 * 文本监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing the first character into an empty field gives start 0 and count 1, which
			// enables the button. The second check then disables it again if the trimmed text is
			// empty, so a single typed space leaves it disabled.
			if (start == 0 && count > 0) {
				btnReset.setBackgroundResource(R.drawable.registe_btn_blue);
				btnReset.setClickable(true);
			}
			if (etPwd.getText().toString().trim().equals("")) {
				btnReset.setBackgroundResource(R.drawable.login_button);
				btnReset.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void updateTextColor() {
		if (etPwd != null) {
			etPwd.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
