/*
 * Binds a new phone number to the user. The send-code button validates the number and asks
 * RegisterDataController to send a verification code. The save button checks both fields, verifies
 * the code through the same controller and submits the number with a Volley request.
 * BaseActivity's hooks set the layout, look up the views, create the controller in initViews, then
 * register this activity as the click listener in bindListeners. Validation failures and parsed
 * server replies are reported through showTip, which pairs an icon with a message string.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.login.controller.RegisterDataController;
import com.obdera.chinaacc.phone.personal.profile2.ApiRequests;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定页面
 */
public class PhoneChangeActivity extends BaseActivity {

	private View titleBar;
	private TextView leftView;
	private TextView rightView;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private TextView sendCodeButton;
	private RegisterDataController controller;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.personal_phonecheck);
	}

	@Override
	protected void initData() {

	}

	@Override
	@TargetApi(16)
	protected void initViews() {
		titleBar = findViewById(R.id.phone_title);
		leftView = (TextView) titleBar.findViewById(R.id.leftButton);
		rightView = (TextView) titleBar.findViewById(R.id.rightButton);
		titleView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
		titleView.setText("手机号");
		// View.setBackground exists only from API 16, which is why the method carries
		// @TargetApi(16).
		rightView.setBackground(null);
		rightView.setText("保存");
		phoneEdit = (EditText) findViewById(R.id.personal_phone);
		sendCodeButton = (TextView) findViewById(R.id.personal_identify_btn);
		verifyCodeEdit = (EditText) findViewById(R.id.personal_ver);
		controller = new RegisterDataController(this);
	}

	@Override
	protected void bindListeners() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One listener serves all three views, dispatched by view id.
		switch (v.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.personal_identify_btn:
				requestVerifyCode();
				break;
			case R.id.rightButton:
				submitChange();
				break;
		}
	}

	/**
	 * Checks run in order: empty, then phone format via DeviceInfo.isPhoneNumber, then network.
	 * The first failure shows its tip and stops.
	 */
	private void requestVerifyCode() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.equals(null) || phone.equals("")) {
			showTip(R.drawable.course_labelzy, R.string.no_phone);
		} else {
			if (DeviceInfo.isPhoneNumber(phone)) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					controller.sendVerifyCode(phone, sendCodeButton, phoneEdit);
				} else {
					showTip(R.drawable.course_labelzy, R.string.no_internet);
				}
			} else {
				showTip(R.drawable.course_labelzy, R.string.phone_false);
			}
		}
	}

	/**
	 * Checks run in order: phone, code, code match, network. The controller's verifyCode answers
	 * synchronously with a boolean, and only a match leads to the network request.
	 */
	private void submitChange() {
		String verCode = verifyCodeEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		if (phone.equals("") || phone.equals(null)) {
			showTip(R.drawable.course_labelzy, R.string.no_phone);
		} else {
			if (verCode.equals("") || verCode.equals(null)) {
				showTip(R.drawable.course_labelzy, R.string.code_notnull);
			} else {
				boolean isRight = controller.verifyCode(verCode, phone);
				if (!isRight) {
					showTip(R.drawable.course_labelzy, R.string.code_false);
				} else {
					if (NetworkUtil.isNetworkAvailable(this)) {
						bindPhone(phoneEdit.getText().toString().trim());
					} else {
						showTip(R.drawable.course_labelzy, R.string.no_internet);
					}
				}
			}
		}

	}

	/**
	 * The URL comes from ApiRequests with the uid and the new number. A JSON "code" of 1 shows the
	 * success tip and any other code the failure tip. An unparsable reply only prints a stack
	 * trace, and a network error is only logged.
	 */
	private void bindPhone(String phone) {
		String url = ApiRequests.modifyUserData(this, UserSession.getUid(), phone);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 1) {
						showTip(R.drawable.course_label02zc, R.string.change_seccuse);
					} else {
						showTip(R.drawable.course_labelsb, R.string.change_false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("PhoneChange", error.toString());

			}
		};
		StringRequest request = new StringRequest(url, listener, errorListener);
		BaseApplication.getInstance().addRequest(request);

		// The activity finishes right after queuing the request, without waiting for the reply.
		finish();
	}


	/**
	 * The dialog is built on the base context rather than the activity.
	 */
	public void showTip(int iconId, int textId) {
		new HintDialogBuilder(getBaseContext())
				.setIcon(iconId)
				.setMessage(textId).show();
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {
	}

}
