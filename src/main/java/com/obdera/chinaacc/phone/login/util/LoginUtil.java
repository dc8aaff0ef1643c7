/*
 * Drives one login attempt. setCredentials stores the account and password, login registers
 * loginCallback on LoginDataController and sends the request, and handleLoginResult maps the
 * returned code to handler messages and user feedback. On code "0" it saves the session, requests
 * server time, stores credentials, broadcasts the login and starts follow-up services; the other
 * known codes send 10001 and show an error. The server time arrives in timeCallback and is cached
 * per uid in AppPreferences. logoutCallback retries the login with the same stored credentials.
 */
package com.obdera.chinaacc.phone.login.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.model.LoginTimesApi;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.app.service.JpushService;
import com.obdera.chinaacc.phone.app.service.UpdateUserLocationService;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.widget.LoginFormView;
import com.obdera.chinaacc.phone.personal.profile2.UserDataFetcher;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;

public class LoginUtil {
    /**
     * One controller serves the login request, saving login info, fetching server time and storing
     * credentials.
     */
    private LoginDataController loginRequester;
    /**
     * A LoginFormView constructed here from the context; its showLoginError and getUserNameLine
     * feed the error feedback.
     */
    private LoginFormView inputView;
    private LoginTipper tipper;
    private Handler handler;
    private Context context;
    /**
     * account and password stay null until setCredentials; login sends whatever is stored at that
     * moment.
     */
    private String account;
    private String password;
    /**
     * Last server time from timeCallback; written only when the response is non-null.
     */
    private String responseTime;
    private final String tag = "LoginUtil";

    public LoginUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        loginRequester = new LoginDataController(context);
        inputView = new LoginFormView(context);
        tipper = new LoginTipper(context);
    }

    /**
     * Must be called before login or startLogin; the same values are reused when logoutCallback
     * retries.
     */
    public void setCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public void login() {
        // The callback is attached before the request goes out, so the result reaches
        // handleLoginResult.
        loginRequester.setLoginCallback(loginCallback);
        loginRequester.login(context, account, password, tipper);
    }


    private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {

        @Override
        public void onSuccess(ContentValues values) {
            handleLoginResult(values);
        }

        @Override
        public void onFailure(String message) {
            // On request failure the handler gets 10001 and a global_net_error hint dialog
            // appears; both are skipped when context is null.
            if (context != null) {
                handler.sendEmptyMessage(10001);
                tipper.showMessage(R.drawable.course_labelzy, R.string.global_net_error);
            }
        }
    };

    private void handleLoginResult(ContentValues values) {
        // A null result sends no handler message and shows nothing.
        if (values != null) {
			/* 0正常-1用户名不存在 -12设备信息相同 -18设备信息不同 -4密码错误 -5非有效性的用户 */
            String code = (String) values.get("code");
            if ("0".equals(code)) {// 成功
                // The handler gets 10000 before any of the follow-up steps run.
                handler.sendEmptyMessage(10000);

                // 存储登陆信息
                loginRequester.saveLoginInfo(values, account);
                // 需要更新server_domain
                loginRequester.fetchServerTime(context);
                // 获取服务器time
                loginRequester.setServerTimeCallback(timeCallback);
                // 记住登陆名，密码和uid
                loginRequester.storeCredentials((String) values.get("uid"), password, account);

                // 统计登陆次数
                LoginTimesApi.requestLoginTimes(context);

                // 发送登录广播
                context.sendBroadcast(new Intent("com.obdera.chinaacc.phone.Login"));

                // 启动JPush
                startJpushService();

                // 拉取考试列表
                ExamListLoader.loadMyExams(context, null);

                //用户信息
                Intent intent = new Intent("personalActivity");
                context.sendBroadcast(intent);
                UserDataFetcher.fetchUserProfile(context);

                // 启动更新用户服务
                if (NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
                    // The location service starts only if the network is available right now;
                    // nothing here retries it later.
                    Intent locationIntent = new Intent(context.getApplicationContext(), UpdateUserLocationService.class);
                    context.startService(locationIntent);
                }
            } else if ("-4".equals(code)) {
                handler.sendEmptyMessage(10001);
                inputView.showLoginError();
                // Password error passes line id 0, while "-1" below passes the user-name line from
                // inputView.
                tipper.showAlert(R.string.login_error_pass, 0);
            } else if ("-1".equals(code)) {
                handler.sendEmptyMessage(10001);
                inputView.showLoginError();
                tipper.showAlert(R.string.login_error, inputView.getUserNameLine());
            } else if ("-5".equals(code)) {
                handler.sendEmptyMessage(10001);
                inputView.showLoginError();
                tipper.showAlert(R.string.login_error_username, 0);
            } else if ("-12".equals(code)) {
                // 登陆设备过多的错误信息
                handler.sendEmptyMessage(10001);
                // "-12" and "-18" do not call showLoginError; they show only an icon hint dialog.
                tipper.showMessage(R.drawable.course_labelzy, R.string.login_more_device);
            } else if ("-18".equalsIgnoreCase(code)) {
                // Compared ignoring case, which makes no difference for a numeric code.
                handler.sendEmptyMessage(10001);
                tipper.showMessage(R.drawable.course_labelzy, R.string.login_out_device);
            }
        }
    }

    /**
     * 获取服务器时间的回调
     */
    private ResultCallback<String> timeCallback = new ResultCallback<String>() {

        @Override
        public void onSuccess(String response) {
            // A null response is logged as a failure and leaves the cached time unchanged.
            if (response != null) {
                responseTime = response;
                LogUtil.info(tag, "response_time:" + responseTime);
                // 缓存响应时间
                AppPreferences.getInstance().setLastFreshTime(UserSession.getUid(), responseTime);
                // Reads the value back from AppPreferences under the same uid so the log shows
                // what was stored.
                LogUtil.info(tag, "response_time sp:" + AppPreferences.getInstance().getLastFreshTime(UserSession.getUid()));
            } else {
                LogUtil.error(tag, "获取服务器时间失败");
            }
        }

        @Override
        public void onFailure(String message) {
            LogUtil.error(tag, "获取服务器时间失败");
        }
    };

    /**
     * 开启极光推送服务
     */
    private void startJpushService() {
        // 网络可用，启动JpushService
        if (NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
            Intent intent = new Intent(context.getApplicationContext(), JpushService.class);
            context.startService(intent);
        }
    }

    // 注销设备成功后重新登录
    public ResultCallback<ContentValues> logoutCallback = new ResultCallback<ContentValues>() {
        @Override
        public void onSuccess(ContentValues values) {
            // After a successful device logout, login() resends the stored account and password
            // through the same loginCallback.
            login();
        }

        @Override
        public void onFailure(String message) {
            if (context != null) {
                // Failure shows a fixed long toast and sends no handler message.
                Toast.makeText(context, "注销设备失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same as login; setCredentials must have been called first.
     */
    public void startLogin() {
        login();
    }
}
