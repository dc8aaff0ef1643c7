/*
 * Shows a login form with the phone and verification rows hidden and signs in an existing account
 * from it. Leaving the name field asks the server, through LoginDataController, whether the name
 * is known. The bind button validates both fields and hands them to LoginUtil. LoginUtil reports
 * back through this fragment's Handler, which closes the progress tip and, on 10000, starts the
 * application's watchdog. The username and password fields are shared by the focus listeners and
 * login().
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
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.util.LoginUtil;
import com.obdera.chinaacc.phone.login.widget.LoginFormView;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

public class LoginBindingFragment extends Fragment
{
    // tag
    private final String tag = "LoginBindingFragment";
    // 辅助类
    private LoginTipper tips;
    private LoginUtil loginTask;
    private LoginDataController checker;
    // 用户名、密码
    private String username, password;
    // 控件
    LinearLayout rootLayout;
    LoginFormView loginView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view tree is built in code; the inflater and container are not used, and rootLayout
        // only wraps the form.
        rootLayout = new LinearLayout(this.getActivity());
        loginView = new LoginFormView(this.getActivity());
        tips = new LoginTipper(this.getActivity());
        // handler is set by a field initializer, so it already exists when it is passed here;
        // LoginUtil posts its results to it.
        loginTask = new LoginUtil(this.getActivity(), handler);
        checker = new LoginDataController(getActivity());

        loginView.setUserNameFocusListener(usernameFocusListener);
        loginView.setUserPswFocusListener(passwordFocusListener);

        loginView.setBindBtnOnClickListener(bindClickListener);
        // Only the name and password rows stay visible, so this screen never asks for a phone or a
        // code.
        loginView.hidePhoneRow();
        loginView.hideVerifyRow();

        rootLayout.addView(loginView);
        return rootLayout;
    }

    // 密码文本框焦点监听器
    private OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Only caches the text; login() reads the form again before sending.
            password = loginView.getUserPsw();
        }
    };
    // 用户名文本框焦点监听器
    private OnFocusChangeListener usernameFocusListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            username = loginView.getUserName();
            // The server check runs only when the field loses focus and is skipped without a tip
            // when offline; an empty name gets the input tip instead.
            if (!hasFocus)
            {
                if (!username.equals("") && username != null)
                {
                    if (NetworkUtil.isConnected(getActivity()))
                    {
                        checker.setUserName(getActivity(), username);
                        checker.checkUserName(usernameCallback);
                    }
                }
                else
                {
                    tips.showTip(R.string.login_input_username,
                            loginView.getUserNameLine());
                }
            }
        }
    };

    // 登录按钮点击监听器
    private OnClickListener bindClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            login();
        }
    };

    // 登陆
    private void login()
    {
        // 获取编辑框内容
        username = loginView.getUserName();
        // Both fields are read again here, so text typed without leaving a field is still used.
        password = loginView.getUserPsw();
        // 输入为空提示
        if (username == null || username.equals(""))
        {
            loginView.focusUserName();
            tips.showTip(R.string.login_input_username,
                    loginView.getUserNameLine());
            return;
        }
        if (password == null || password.equals(""))
        {
            loginView.focusUserPsw();
            tips.showTip(R.string.login_input_password,
                    loginView.getUserPswLine());
            return;
        }
        // 联网登录
        if (NetworkUtil.isConnected(getActivity()))
        {
            // The progress tip stays up until the handler receives 10000 or 10001.
            tips.showProgress("正在登录...");
            loginTask.setCredentials(username, password);
            loginTask.startLogin();
        }
        else
        {
            ToastUtil.show(this.getActivity(), "请连接网络");
        }
    }

    // 用户名结果回调
    private ResultCallback<String> usernameCallback = new ResultCallback<String>()
    {
        @Override
        public void onSuccess(String result)
        {
            // 返回值不是-2时提示用户名错误
            if (!"-2".equals(result))
                try
                {
                    // The register screen treats -2 as "name exists on the server", so here any
                    // other answer means an unknown name. BadTokenException is caught because the
                    // tip can arrive after the activity window is gone.
                    tips.showTip(R.string.login_error_username,
                            loginView.getUserNameLine());
                }
                catch (BadTokenException e)
                {
                    e.printStackTrace();
                }
        }

        @Override
        public void onFailure(String message)
        {
            // A failed request is only logged; the user sees no tip.
            LogUtil.error(tag, "http request fail!");
        }
    };
    // 消息处理Handler
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 10000 dismisses the progress dialog and, while the fragment is still attached,
                // starts the watchdog; 10001 only dismisses it.
                case 10000:
                    tips.dismiss();
                    // getActivity() is null once the fragment is detached, and startTimer needs it
                    // to reach the application.
                    if (getActivity() != null)
                        startTimer();
                    break;
                case 10001:
                    tips.dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Takes the app-wide WatchDogThread from ModelApplication, arms it, gives it the
     * AppPreferences private key and starts it.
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
