/*
 * Inflates the login_bind_view layout into this LinearLayout and exposes its four input rows:
 * school code, password, phone and verify code. Each row has an EditText, an underline view and a
 * RelativeLayout. Callers read trimmed text through the getters, attach focus and click listeners,
 * hide the phone and verify rows, move focus, and turn fields red on server errors. The second
 * group of hide and focus methods only forwards to the first, so either name has the same effect.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * 登录绑定信息表单
 */
public class LoginFormView extends LinearLayout {
    private EditText schoolCodeInput, passwordInput, phoneInput, verifyCodeInput;
    private View schoolCodeLine, passwordLine, phoneLine, verifyCodeLine;
    private RelativeLayout phoneLayout, schoolCodeLayout, passwordLayout , verifyCodeLayout;
    private TextView bindButton;
    private Context context;

    public LoginFormView(Context context) {
        super(context);
        this.context= context;

        // With a null root, the layout_ attributes on the file's root element are not applied;
        // addView then gives the inflated view this layout's default parameters.
        View view = View.inflate(context, R.layout.login_bind_view, null);
        schoolCodeInput = (EditText) view.findViewById(R.id.login_bind_xueyuandaima);
        schoolCodeLine = view.findViewById(R.id.login_bind_username_line);
        passwordInput = (EditText) view.findViewById(R.id.login_bind_psw);
        passwordLine = view.findViewById(R.id.login_bind_psw_line);
        phoneInput = (EditText) view.findViewById(R.id.login_bind_phone);
        phoneLine = view.findViewById(R.id.login_bind_phone_line);
        verifyCodeInput = (EditText) view.findViewById(R.id.login_bind_vertify);
        verifyCodeLine = view.findViewById(R.id.login_bind_vertify_line);

        phoneLayout = (RelativeLayout) view.findViewById(R.id.login_bind_phone_layout);
        schoolCodeLayout = (RelativeLayout) view.findViewById(R.id.login_bind_username_layout);
        passwordLayout = (RelativeLayout) view.findViewById(R.id.login_bind_psw_layout);
        verifyCodeLayout = (RelativeLayout) view.findViewById(R.id.login_bind_vertify_layout);

        bindButton = (TextView) view.findViewById(R.id.login_bind_btn);
        addView(view);
    }

    /**
     * The underline views are returned so callers can recolour them, for example from the focus
     * listeners set below.
     */
    public View getUserNameLine() {
        return schoolCodeLine;
    }

    public View getUserPswLine() {
        return passwordLine;
    }

    public View getUserPhoneLine() {
        return phoneLine;
    }

    public View getUserVerLine() {
        return verifyCodeLine;
    }

    /**
     * Leading and trailing whitespace is dropped, so "  abc " gives "abc" and an all-space entry
     * gives an empty string. The other three getters behave the same way.
     */
    public String getUserName() {
        return schoolCodeInput.getText().toString().trim();
    }

    public String getUserPsw() {
        return passwordInput.getText().toString().trim();
    }

    public String getUserPhone() {
        return phoneInput.getText().toString().trim();
    }

    public String getUserVertify() {
        return verifyCodeInput.getText().toString().trim();
    }

    /**
     * Replaces any focus listener previously set on that field, since an EditText keeps only one.
     */
    public void setUserNameFocusListener(OnFocusChangeListener UnameFousListener) {
        schoolCodeInput.setOnFocusChangeListener(UnameFousListener);
    }

    public void setUserPswFocusListener(OnFocusChangeListener PswFousListener) {
        passwordInput.setOnFocusChangeListener(PswFousListener);
    }
    public void setUserPhoneFousListener(OnFocusChangeListener phoneFousListener) {
        phoneInput.setOnFocusChangeListener(phoneFousListener);
    }

    public void setUserVerFousListener(OnFocusChangeListener VertfilyFousListener) {
        verifyCodeInput.setOnFocusChangeListener(VertfilyFousListener);
    }

    public void setBindBtnOnClickListener(OnClickListener bindBtnOnClickListener) {
        bindButton.setOnClickListener(bindBtnOnClickListener);
    }

    /**
     * GONE removes the row from layout entirely, so the rows below move up instead of leaving a
     * gap.
     */
    public void hidePhoneLayout(){
        phoneLayout.setVisibility(View.GONE);
    }

    public void hideVerifyLayout(){
        verifyCodeLayout.setVisibility(View.GONE);
    }

    public void requestSchoolCodeFocus() {
        schoolCodeInput.requestFocus();
    }

    public void requestPasswordFocus() {
        passwordInput.requestFocus();
    }

    public void requestPhoneFocus() {
        phoneInput.requestFocus();
    }

    public void requestVerifyFocus() {
        verifyCodeInput.requestFocus();
    }

    // The names the callers use.

    public void hidePhoneRow() {
        hidePhoneLayout();
    }

    public void hideVerifyRow() {
        hideVerifyLayout();
    }

    public void focusUserName() {
        requestSchoolCodeFocus();
    }

    public void focusUserPsw() {
        requestPasswordFocus();
    }

    public void focusUserPhone() {
        requestPhoneFocus();
    }

    public void focusUserVerify() {
        requestVerifyFocus();
    }

    /** Marks the name and password red after the server refused them. */
    public void showLoginError() {
        // Nothing in this class sets the text colour back, so the red stays until a caller changes
        // it.
        schoolCodeInput.setTextColor(android.graphics.Color.RED);
        passwordInput.setTextColor(android.graphics.Color.RED);
    }

    /** Marks the name red after the server refused the registration. */
    public void showRegisterError() {
        schoolCodeInput.setTextColor(android.graphics.Color.RED);
    }
}
