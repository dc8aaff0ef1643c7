/*
 * Collects a new account's name, password, phone and verification code in a LoginFormView and
 * submits them for registration. Leaving the name field asks the server, through
 * LoginDataController, whether the name is taken. A -2 answer sets usernameExists and
 * existingUsername, which register() checks before anything else. register() then validates the
 * fields in a fixed order, checks the code with RegisterDataController and hands a RegisterInfo to
 * RegisterHelper. RegisterHelper and LoginUtil are given the same Handler, which closes the
 * progress tip or starts the application's watchdog depending on the message code.
 */
package com.obdera.chinaacc.phone.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager.BadTokenException;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.controller.RegisterDataController;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.util.LoginUtil;
import com.obdera.chinaacc.phone.login.util.RegisterHelper;
import com.obdera.chinaacc.phone.login.model.RegisterInfo;
import com.obdera.chinaacc.phone.login.widget.LoginFormView;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

public class RegisterFragment extends Fragment
{
    /**
     * Set once the server reports the name exists; register() refuses only while the field still
     * holds that name.
     */
    private boolean usernameExists = false;
    /**
     * Example: after "alice" is reported taken, register() with "alice" shows the exists tip,
     * while "alice2" passes this gate even though usernameExists stays true; nothing here resets
     * the flag.
     */
    private String existingUsername;
    // 辅助类
    private LoginTipper tips;
    private LoginUtil loginTask;
    private RegisterHelper registerTask;
    private LoginDataController checker;
    private RegisterDataController verifyChecker;
    // 用户名、密码
    private String username, password, phone, verifyCode;
    // 控件
    LinearLayout rootLayout;
    LoginFormView registerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootLayout = new LinearLayout(this.getActivity());
        registerView = new LoginFormView(this.getActivity());
        loginTask = new LoginUtil(this.getActivity(), handler);
        tips = new LoginTipper(this.getActivity());
        registerTask = new RegisterHelper(getActivity(), handler);
        checker = new LoginDataController(getActivity());
        verifyChecker = new RegisterDataController(getActivity());

        registerView.setUserNameFocusListener(usernameFocusListener);
        registerView.setUserPswFocusListener(passwordFocusListener);
        registerView.setUserPhoneFousListener(phoneFocusListener);
        registerView.setBindBtnOnClickListener(clickListener);

        rootLayout.addView(registerView);
        return rootLayout;
    }

    // 处理消息
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes 10000 and 10002 start the watchdog without closing the progress tip; only
            // 20000 and 20001 close it, and any other code is ignored.
            switch (msg.what)
            {
                case 10000:
                    startTimer();
                    break;
                case 10002:
                    startTimer();
                    break;
                case 20000:
                    tips.dismiss();
                    break;
                case 20001:
                    tips.dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    // 用户名文本框焦点监听器
    private OnFocusChangeListener usernameFocusListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            username = registerView.getUserName();
            if (!hasFocus)
            {
                // When the field loses focus, a non-empty name is checked on the server only if
                // the device is connected; an empty name gets the input tip.
                if (!username.equals("") && username != null)
                {
                    if (NetworkUtil.isConnected(getActivity()))
                    {
                        checker.setUserName(getActivity(), username);
                        checker.checkUserName(usernameCallback);
                    }
                }
                else
                    tips.showTip(R.string.login_input_username,
                            registerView.getUserNameLine());
            }
        }
    };
    // 用户名检查结果回调
    private ResultCallback<String> usernameCallback = new ResultCallback<String>()
    {
        @Override
        public void onSuccess(String result)
        {
            // 命令码为-2，表示服务端存在该用户
            if ("-2".equals(result))
            {
                try
                {
                    tips.showTip(R.string.login_error_exist,
                            registerView.getUserNameLine());
                }
                catch (BadTokenException e)
                {
                    e.printStackTrace();
                }
                // Captures the name last read into username by the focus listener, which
                // register() later compares with the field.
                existingUsername = username;
                usernameExists = true;
            }
        }

        @Override
        public void onFailure(String message)
        {
            // A failed check neither marks the name taken nor clears an earlier mark; only an icon
            // tip appears.
            tips.showIconTip(R.drawable.course_labelsb, R.string.register_check_username);
        }
    };
    // 密码文本框焦点监听器
    private OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // The tip shows only when the field loses focus while empty; length rules are checked
            // in register().
            password = registerView.getUserPsw();
            if (!hasFocus)
                if (password.equals("") || password == null)
                    tips.showTip(R.string.login_input_password,
                            registerView.getUserPswLine());
        }
    };
    // 手机号文本框焦点监听器
    private OnFocusChangeListener phoneFocusListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            phone = registerView.getUserPhone();
            if (!hasFocus && phone != null && phone.equals(""))
            {
            }
        }
    };
    // 点击事件监听器
    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            register(v);
        }
    };

    // 处理空焦点事件
    private OnFocusChangeListener emptyFocusListener = new OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
        }

    };

    // 注册
    private void register(View v)
    {
        // A name the server reported as existing blocks registration while the field still holds it.
        if (usernameExists && existingUsername != null
                && existingUsername.equals(registerView.getUserName()))
        {
            // This branch only shows the tip: it doesn't refocus the field or run any other check.
            tips.showTip(R.string.login_error_exist, registerView.getUserNameLine());
        }
        else
        {
            // 获取用户名
            username = registerView.getUserName();
            if (username == null || username.equals(""))
            {
                registerView.focusUserName();
                tips.showTip(R.string.register_input_username,
                        registerView.getUserNameLine());
                return;
            }
            // Length must be 4 to 20: "abc" (3) fails, "abcd" (4) passes, 20 characters pass and
            // 21 fail.
            if (username.length() <= 3 || username.length() > 20)
            {
                tips.showTip(R.string.register_username_error,
                        registerView.getUserNameLine());
                return;
            }
            // 获取密码
            password = registerView.getUserPsw();
            if (password == null || password.equals(""))
            {
                registerView.focusUserPsw();
                tips.showTip(R.string.register_input_psw,
                        registerView.getUserPswLine());
                return;
            }
            // Length must be 6 to 15 inclusive: 5 characters fail, 6 and 15 pass, 16 fail.
            if (password.length() < 6 || password.length() > 15)
            {
                registerView.focusUserPsw();
                tips.showTip(R.string.register_password_error_rule,
                        registerView.getUserPswLine());
                return;
            }

            // 获取手机号
            phone = registerView.getUserPhone();
            if (phone == null || phone.equals(""))
            {
                registerView.focusUserPhone();
                tips.showTip(R.string.register_input_phonenum,
                        registerView.getUserPhoneLine());
                return;
            }
            // The empty case was caught above, so DeviceInfo.isMobileNumber only judges non-empty
            // text.
            if (!DeviceInfo.isMobileNumber(phone))
            {
                registerView.focusUserPhone();
                tips.showTip(R.string.register_phonenum_error,
                        registerView.getUserPhoneLine());
                return;
            }

            // 获取验证码
            verifyCode = registerView.getUserVertify();
            if (verifyCode == null || verifyCode.equals(""))
            {
                registerView.focusUserVerify();
                tips.showTip(R.string.register_identify_node,
                        registerView.getUserVerLine());
                return;
            }
            // The code is checked together with this phone number, and this happens before the
            // network check, so a wrong code is reported even when offline.
            if (!verifyChecker.verifyCode(verifyCode, phone))
            {
                tips.showIconTip(R.drawable.course_labelzy,
                        R.string.register_identify_false);
                return;
            }

            // The keyboard is hidden before the network check, so it closes even when the offline
            // tip follows.
            registerTask.hideKeyboard(v.getWindowToken());
            // 联网注册
            if (NetworkUtil.isConnected(getActivity()))
            {
                RegisterInfo registerInfo = new RegisterInfo();
                // Email is always sent empty; only name, phone and password come from the form.
                registerInfo.setEmail("");
                registerInfo.setUserName(username);
                registerInfo.setPhone(phone);
                registerInfo.setPassword(password);
                // The tip stays until the handler receives 20000 or 20001.
                tips.showProgress("正在注册...");
                registerTask.setRegisterInfo(registerInfo);
                registerTask.startRegister();
            }
            else
            {
                tips.showIconTip(R.drawable.course_labelzy, R.string.global_no_internet);
            }
        }
    }

    /**
     * Same setup as on the login screen: the app-wide WatchDogThread is armed, given the
     * AppPreferences private key and started.
     */
    private void startTimer()
    {
        WatchDogThread watchDog = ((ModelApplication) getActivity().getApplication())
                .getAnalysisTracker();
        // 两分钟
        watchDog.schedule(120000L);
        watchDog.enableUserWarning(AppPreferences.getInstance().getPrivateKey());
        watchDog.start();
    }
}
