/*
 * Builds the login form fragment in code: a vertical root layout holding the inflated input form
 * with the third-party login footer beneath it. A single click listener, two focus listeners and a
 * password text watcher drive the UI, and the helper objects created in onCreateView provide
 * dialogs, stored login data and toasts. When the username field loses focus, a non-empty name is
 * checked over the network and httpCallback records the reply in usernameValid. Submit,
 * recover-password and QQ login results are passed to the host activity, but only when that
 * activity implements LoginListener.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.parser.OpenLoginParser;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.util.LoginDialogs;
import com.obdera.chinaacc.phone.login.util.LoginListener;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.model.LoginParams;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录逻辑方法
 */
public class LoginView extends Fragment {
    public EditText userNameEdit, passwordEdit;
    public TextView loginButton, wxLoginView, qqLoginView;
    public ImageView passwordViewToggle, passwordClear, userClear;
    private View contentView;// 输入框容器
    private Context context;
    private TextView backPwdView, callServiceView;
    private View footerView;
    private LinearLayout rootLayout;// 最顶层布局
    /**
     * The four helpers are created in onCreateView before any listener is bound, so the listeners
     * below can rely on them being non-null.
     */
    private LoginDialogs loginPresenter;
    private LoginDataController loginStore;
    private LoginTipper toastHelper;
    private PasswordToggleHelper passwordToggleHelper;

    /**
     * Starts true; becomes false when the username field is left empty or the server reply is
     * anything but "-2", and true again when the reply is "-2" or the network is unavailable.
     */
    private boolean usernameValid = true;

    /**
     * One listener serves all seven clickable views wired in bindListeners and branches on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wx_login:
                    loginPresenter.showWeChatLoginPrompt();
                    break;
                case R.id.qq_login:
                    loginPresenter.showQqLoginPrompt(qqLoginListener);
                    break;
                case R.id.user_delete:
                    clearUsername();
                    break;
                case R.id.pass_delete:
                    clearPassword();
                    break;
                case R.id.login_btn_submit:
                    LogUtil.info("login_btn_submit", "click");
                    // The two field values are packed into a LoginResult and handed to the host's
                    // onError callback; nothing is sent if the activity does not implement
                    // LoginListener.
                    LoginResult result = new LoginResult();
                    result.setSessionId(getUsername());
                    result.setUserName(getPassword());
                    if (getActivity() instanceof LoginListener) {
                        ((LoginListener) getActivity()).onError(result);
                    }
                    // The keyboard is hidden only after the callback returns, using the clicked
                    // button's window token.
                    hideSoftInput(v.getWindowToken());
                    break;
                case R.id.getBackPwd:
                    // The recover-password link only signals onFinish to the host activity; it
                    // opens nothing itself.
                    if (getActivity() instanceof LoginListener) {
                        ((LoginListener) getActivity()).onFinish();
                    }
                    break;
                case R.id.callService:// 拨打客服电话
                    loginPresenter.showCustomerCallPrompt();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only gaining focus does anything beyond logging: it resets both fields' text colour to black
     * via setInputTextColor.
     */
    private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                LogUtil.info("LoginView", "hasFocus 1 " + hasFocus);
            } else {
                LogUtil.info("LoginView", "hasFocus 2 " + hasFocus);
                setInputTextColor(getResources().getColor(R.color.black));
            }
        }
    };
    private View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On blur, an empty name shows a tip at once and no request is made; a non-empty name
            // triggers the server check only when the network is up.
            if (!hasFocus) {
                // 失去焦点
                LogUtil.info("LoginView", "hasFocus 3 " + hasFocus);
                // 请求网络，验证当前用户名是否存在
                if (getUsername() != null && !getUsername().equals("")) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        loginStore.prepareUsernameCheck(context, getUsername());
                        loginStore.checkUsername(httpCallback);
                    } else {
                        usernameValid = true;
                    }
                } else {
                    toastHelper.showToast(R.string.login_input_username, Toast.LENGTH_SHORT);
                    usernameValid = false;
                }
                // The username clear button is visible only while the field has focus: hidden here
                // on blur, shown in the else branch on focus.
                userClear.setVisibility(View.GONE);
            } else {
                // 获得焦点
                LogUtil.info("LoginView", "hasFocus 4 " + hasFocus);
                setInputTextColor(getResources().getColor(R.color.black));
                userClear.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * Receives the username check reply. On failure it only logs, so usernameValid keeps whatever
     * value it had.
     */
    private ResultCallback<String> httpCallback = new ResultCallback<String>() {
        @Override
        public void onFailure(String message) {
            // http请求失败
            LogUtil.error("LoginView", "http request fail!");
        }

        @Override
        public void onSuccess(String result) {
            // 返回-2查询不到当前用户，否则用户已被注册
            if (!"-2".equals(result)) {
                // 用户存在
                try {
                    toastHelper.showToast(R.string.login_error_username, Toast.LENGTH_SHORT);
                    usernameValid = false;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            } else {
                // 用户不存在
                usernameValid = true;
            }
        }
    };
    /**
     * QQ login result handler. Only onComplete acts: it casts the response to JSONObject, converts
     * it with OpenLoginParser and passes the resulting LoginParams to the host's onSuccess. Cancel
     * and error are ignored.
     */
    private IUiListener qqLoginListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            LoginParams params = OpenLoginParser
                    .parse((JSONObject) response);
            if (getActivity() instanceof LoginListener) {
                ((LoginListener) getActivity()).onSuccess(params);
            }
        }

        @Override
        public void onError(UiError error) {

        }

    };
    /**
     * Keeps the login button and password clear button in step with whether the password is empty.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        private String currentText;

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Typing the first character into an empty field arrives as start 0, count 1, so the
            // button turns blue and clickable and the clear button appears.
            if (start == 0 && count > 0) {
                loginButton.setBackgroundResource(R.drawable.registe_btn_blue);
                loginButton.setClickable(true);
                passwordClear.setVisibility(View.VISIBLE);
            }
            currentText = getPassword();
            // Deleting the last character leaves "", which restores the grey button, makes it
            // unclickable and hides the clear button; checking the full text also covers deletions
            // that start past index 0.
            if (currentText.equals("")) {
                loginButton.setBackgroundResource(R.drawable.login_button);
                loginButton.setClickable(false);
                passwordClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is kept as the Context for the helpers, inflation and the input method
        // service.
        context = getActivity();
        rootLayout = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.parseColor("#F4F6F7"));
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(android.widget.LinearLayout.VERTICAL);

        loginPresenter = new LoginDialogs(context);
        loginStore = new LoginDataController(context);
        toastHelper = new LoginTipper(context);
        passwordToggleHelper = new PasswordToggleHelper(context);
        // Views must be inflated before bindListeners attaches to them, and the saved name is
        // filled in afterwards.
        initViews();
        bindListeners();
        fillSavedUsername();
        // setOnClickListener makes a view clickable, so disabling the button has to come after
        // bindListeners; it stays disabled until the password watcher sees text.
        loginButton.setClickable(false);
        passwordToggleHelper.bind(passwordViewToggle, passwordEdit);
        return rootLayout;
    }

    /**
     * Inflates both layouts and keeps references to their children; adding contentView first puts
     * the input form above the third-party footer.
     */
    private void initViews() {
        // 初始化输入框
        contentView = View.inflate(context, R.layout.login_layout, null);
        userNameEdit = (EditText) contentView.findViewById(R.id.userNameEditText);
        passwordEdit = (EditText) contentView.findViewById(R.id.pswEditText);
        passwordClear = (ImageView) contentView.findViewById(R.id.pass_delete);
        passwordViewToggle = (ImageView) contentView.findViewById(R.id.pass_view);
        userClear = (ImageView) contentView.findViewById(R.id.user_delete);
        loginButton = (TextView) contentView.findViewById(R.id.login_btn_submit);
        callServiceView = (TextView) contentView.findViewById(R.id.callService);
        backPwdView = (TextView) contentView.findViewById(R.id.getBackPwd);

        // 初始化第三方登录
        footerView = View.inflate(context, R.layout.login_footer_layout, null);
        qqLoginView = (TextView) footerView.findViewById(R.id.qq_login);
        wxLoginView = (TextView) footerView.findViewById(R.id.wx_login);

        rootLayout.addView(contentView); // 添加输入框
        rootLayout.addView(footerView);// 添加第三方登录
    }

    public void bindListeners() {
        // 绑定监听
        loginButton.setOnClickListener(clickListener);
        backPwdView.setOnClickListener(clickListener);
        callServiceView.setOnClickListener(clickListener);
        wxLoginView.setOnClickListener(clickListener);
        qqLoginView.setOnClickListener(clickListener);
        passwordClear.setOnClickListener(clickListener);
        userClear.setOnClickListener(clickListener);
        passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        userNameEdit.setOnFocusChangeListener(usernameFocusListener);
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    private String getUsername() {
        return userNameEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    public void focusUsername() {
        userNameEdit.requestFocus();
    }

    public void focusPassword() {
        passwordEdit.requestFocus();
    }

    public void setInputTextColor(int color) {
        userNameEdit.setTextColor(color);
        passwordEdit.setTextColor(color);
    }

    public void clearPassword() {
        passwordEdit.setText("");
    }

    public void clearUsername() {
        userNameEdit.setText("");
    }

    /**
     * When no saved login info exists, the username field is left empty.
     */
    private void fillSavedUsername() {
        LoginResult result = loginStore.getSavedLoginInfo();
        if (result != null) {
            userNameEdit.setText(result.getUserName());
        }
    }

    /**
     * A null token, from a view not attached to a window, skips the call. HIDE_NOT_ALWAYS leaves a
     * keyboard the user opened explicitly.
     */
    public void hideSoftInput(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
