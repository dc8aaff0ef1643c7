/*
 * Builds a white form for verifying a phone number: a row holding a phone field beside a get-code
 * label, then a code field, each followed by a thin gray divider. The constructor runs initLayout,
 * which assigns the vertical LinearLayout that getView hands to the expandable-item frame. The
 * getters let the owner reach both fields and the label to attach behavior and read input.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.item.PersonalInfoList;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.util.ViewUtil;

public class PhoneVerifyForm extends ExpandableItem<Object, Object> {

	private LinearLayout rootLayout;
	private TextView codeButton;
	private EditText phoneInput;
	private EditText codeInput;
	/**
	 * Placeholder texts: index 0 goes to the phone field, index 1 to the code field.
	 */
	private String[] hints =
 { "请输入您的手机号码",
			"请输入正确的验证码" };

	/**
	 * No view is passed to the superclass; getView returns rootLayout instead, so initLayout must
	 * run here before anything asks for the view.
	 */
	public PhoneVerifyForm(Context context) {
		super(null);
		this.rootLayout = PersonalInfoList.createContainer(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		initLayout(context);
	}

	@Override
	public View getView() {
		return this.rootLayout;
	}

	/**
	 * Children are appended in call order, so the screen shows phone row, divider, code field,
	 * divider; reordering these calls reorders the form.
	 */
	protected void initLayout(Context context) {
		rootLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// This gray shows only where children leave gaps, such as the 1dp bottom margin under the
		// phone field.
		rootLayout.setBackgroundColor(Color.parseColor("#ededed"));
		addPhoneRow(context);
		addDivider(context);
		addCodeRow(context);
		addDivider(context);
	}
	private void addPhoneRow(Context context) {
		LinearLayout phoneRow = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		phoneRow.setBackgroundColor(Color.WHITE);
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		phoneRow.setLayoutParams(params);
		LinearLayout.LayoutParams itemParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.phoneInput = new EditText(context);
		phoneInput.setHint(hints[0]);
		phoneInput.setBackgroundColor(Color.WHITE);
		phoneInput.setTextSize(dpToPx(19));
		phoneInput.setPadding(15, 35, 35, 35);
		// The field and the label share the row by weight, 0.7 against 1.
		itemParams.weight = 0.7f;
		// Leaves a 1dp strip under the field; at density 2 that is 2px.
		itemParams.bottomMargin = (int) (1 * ViewUtil.density);
		this.phoneInput.setLayoutParams(itemParams);
		phoneRow.addView(this.phoneInput);
		this.codeButton = new TextView(context);
		codeButton.setText("获取验证码");
		codeButton.setTextSize(dpToPx(15));
		codeButton.setTextColor(Color.parseColor("#ff8a00"));
		codeButton.setBackgroundResource(R.drawable.register_vertify_selector);
		codeButton.setPadding(15, 15, 15, 15);
		codeButton.setGravity(Gravity.CENTER_HORIZONTAL);
		itemParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		itemParams.weight = 1f;
		// Centers the label vertically against the taller field, and the 25dp right margin keeps
		// it off the row's edge.
		itemParams.gravity = Gravity.CENTER_VERTICAL;
		itemParams.rightMargin = (int) (25 * ViewUtil.density);
		codeButton.setLayoutParams(itemParams);
		phoneRow.addView(codeButton);
		rootLayout.addView(phoneRow);
	}

	private void addCodeRow(Context context) {
		RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.codeInput = new EditText(context);
		this.codeInput.setTextSize(dpToPx(19));
		this.codeInput.setPadding(15, 35, 35, 35);
		codeInput.setBackgroundColor(Color.WHITE);
		this.codeInput.setHint(hints[1]);
		this.codeInput.setLayoutParams(itemParams);
		rootLayout.addView(this.codeInput);
	}

	private void addDivider(Context context) {
		View divider = new View(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (1 * ViewUtil.density));
		divider.setBackgroundColor(Color.parseColor("#ededed"));
		divider.setLayoutParams(params);
		rootLayout.addView(divider);
	}

	/**
	 * setTextSize with no unit reads sp, which the system multiplies by scaledDensity. Dividing by
	 * it here makes the final size dp * density pixels whatever the user's font scale. Example: 19
	 * at density 2 and scaledDensity 2.3 gives about 16.5 sp, which renders as 38px.
	 */
	private float dpToPx(int dp) {
		return dp * ViewUtil.density / ViewUtil.scaledDensity;
	}

	/**
	 * Exposed so the owner can attach behavior to the get-code label.
	 */
	public TextView getCodeButton() {
		return codeButton;
	}

	public EditText getPhoneInput() {
		return phoneInput;
	}

	public EditText getCodeInput() {
		return codeInput;
	}

}
