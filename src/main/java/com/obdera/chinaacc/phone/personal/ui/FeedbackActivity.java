/*
 * A feedback form whose trimmed text and contact entry are checked on submit, and sent with
 * FeedbackUploader when they pass. setupLayout sets the content view, initViews finds the views,
 * focuses the text box and requests the soft keyboard, and bindListeners wires the back and submit
 * buttons, so the views must be found before the listeners are bound. A contact entry is accepted
 * if it is a mobile number, an email address or a QQ-style number.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoginToast;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.analysis.FeedbackUploader;
import com.obdera.frame.model.StringPair;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private TextView titleView;
	private TextView leftButton;
	private EditText contentEdit;
	private TextView submitButton;
	private String content;
	private EditText phoneEdit;  
	private String phone;

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: network, empty text, over 300
				// characters, under 6, empty contact, then contact format. For example, "hello"
				// has 5 characters and gets the minimum-length warning, while "hello!" passes.
				if (NetworkUtil.isConnected(activity)) {
					content = contentEdit.getText().toString().trim();
					phone = phoneEdit.getText().toString().trim();
					int contentLength = content.length();
					if ("".equals(content)) {
						ToastHelper.showToastResource(activity, ToastType.WARNING, R.string.setting_feedback_input_content);
					} else if (300 < contentLength) {
						ToastHelper.showToastResource(activity, ToastType.WARNING, R.string.setting_feedback_max);
					} else if (6 > contentLength) {
						ToastHelper.showToastResource(activity, ToastType.WARNING, R.string.setting_feedback_min);
					} else if ("".equals(phone)) {
						showWarning(R.string.setting_feed_back_input_phone1, R.string.setting_feed_back_input_phone2);
					} 
					//手机号有效，qq有效，邮箱有效之一都可以提交反馈
					else if (!StringUtil.isNotEmpty(phone)||(StringUtil.isMobileNumber(phone)||StringUtil.isEmail(phone)||isValidQq(phone))) {
						// Text and contact are sent as one StringPair.
						FeedbackUploader uploader = new FeedbackUploader(activity);
						uploader.submitFeedback(new StringPair(content, phone));
					} else {
						ToastHelper.showToastResource(activity, ToastType.WARNING, R.string.setting_feedback_input_email);
					}
				} else {
					ToastHelper.showToastResource(activity, ToastType.WARNING, R.string.global_no_internet);
				}
			}
		});

	}


	/**
	 * Accepts 5 to 10 digits with no leading zero: "12345" passes, "01234" fails on the zero and
	 * an 11-digit string fails on length.
	 */
	private boolean isValidQq(String phone) {
		// 保证是数字且 5 到10位字符
		return StringUtil.isNotEmpty(phone) && phone.length() >= 5 && phone.length() <= 10 && !phone.startsWith("0") && isNumeric(phone);
	}

	/**
	 * The [0-9]* pattern matches the whole string and also matches an empty one, so callers need
	 * their own length check, as isValidQq has.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText("意见反馈");

		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);

		contentEdit = (EditText) findViewById(R.id.feedbackMessageEditText);
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(contentEdit, 0);
		submitButton = (TextView) findViewById(R.id.rightButton);
		submitButton.setText("提交");
		submitButton.setVisibility(View.VISIBLE);
		// Removing the background makes the title bar's right button show as plain "提交" text.
		submitButton.setBackgroundDrawable(null);
		phoneEdit = (EditText) findViewById(R.id.feedbackPhoneEditText);
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.setting_feedback);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void releaseResources() {

	}

	/**
	 * 显示异常提示信息
	 */
	public void showWarning(int title, int message) {
		// Both arguments are string resource ids, passed on to LoginToast's title and message.
		new LoginToast(activity).setTitle(title).setMessage(message).show();
	}

}
