/*
 * Registers a new account and logs in right away on success. setParams or setRegisterInfo supplies
 * the RegisterInfo, and register sends its name, password, phone and email through
 * LoginDataController. registerCallback maps the result code to handler messages 20000 or 20001
 * and to feedback through this helper's own LoginTipper and LoginFormView. On code "0" it reports
 * the registration through UserRegisterUploader, then hands the same name and password to an
 * internal LoginUtil, whose results follow LoginUtil's own handler messages.
 */
package com.obdera.chinaacc.phone.login.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.model.RegisterInfo;
import com.obdera.chinaacc.phone.login.widget.LoginFormView;
import com.obdera.frame.analysis.UserRegisterUploader;

/**
 * 注册助手类
 */
public class RegisterHelper {
    private Context context;
    private LoginDataController requester;
    /**
     * Built with this helper's Handler, so after 20000 the same handler also receives the login's
     * 10000 or 10001.
     */
    private LoginUtil loginUtil;
    private LoginTipper tipper;
    private LoginFormView inputView;
    private Handler handler;
    /**
     * Null until setParams; register and the success branch dereference it, so it must be set
     * first.
     */
    private RegisterInfo params;

    public RegisterHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.requester = new LoginDataController(context);
        this.loginUtil = new LoginUtil(context, handler);
        this.tipper = new LoginTipper(context);
        this.inputView = new LoginFormView(context);
    }

    public void setParams(RegisterInfo params) {
        this.params = params;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(IBinder token) {
        // A null window token skips hiding.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void register() {
        // The fields are read from params at call time and passed as values.
        requester.register(context, params.getName(), params.getPassword(), params.getPhone(), params.getEmail());
        requester.setRegisterCallback(registerCallback);
    }

    private ResultCallback<ContentValues> registerCallback = new ResultCallback<ContentValues>() {
        @Override
        public void onSuccess(ContentValues values) {
            // 注册成功后立即登陆
            String code = (String) values.get("code");
            // Only "0" goes on to login; the returned uid is used only for the registration
            // upload.
            if ("0".equals(code)) {
                handler.sendEmptyMessage(20000);
                // 上报注册统计
                new UserRegisterUploader(context).registerUser((String) values.get("uid"), params.getName());
                // Login uses the name and password the user entered, taken from params, not values
                // from the response.
                loginUtil.setCredentials(params.getName(), params.getPassword());
                loginUtil.login();
            } else if ("-1".equals(code)) {
                // 未知错误，请稍后重试
                handler.sendEmptyMessage(20001);
                // "-1", every unlisted code and onFailure all end in the same register_error
                // dialog.
                tipper.showMessage(R.drawable.course_labelsb, R.string.register_error);
            } else if ("-2".equals(code)) {
                handler.sendEmptyMessage(20001);
                inputView.showRegisterError();
                // "-2" is the only case that marks the form error and highlights the user-name
                // line.
                tipper.showAlert(R.string.login_error_exist, inputView.getUserNameLine());
            } else if ("2".equals(code)) {
                // 用户名包含敏感词
                handler.sendEmptyMessage(20001);
                // Positive code "2" has its own message, register_sensitive, with the same icon.
                tipper.showMessage(R.drawable.course_labelsb, R.string.register_sensitive);
            } else {
                handler.sendEmptyMessage(20001);
                tipper.showMessage(R.drawable.course_labelsb, R.string.register_error);
            }
        }

        @Override
        public void onFailure(String message) {
            // 未知错误，请稍后重试
            handler.sendEmptyMessage(20001);
            // A failed request is handled like an unknown code: 20001 and the register_error
            // dialog.
            tipper.showMessage(R.drawable.course_labelsb, R.string.register_error);
        }
    };


    /**
     * Same as setParams.
     */
    public void setRegisterInfo(RegisterInfo params) {
        setParams(params);
    }

    /**
     * Same as register; params must be set first.
     */
    public void startRegister() {
        register();
    }
}
