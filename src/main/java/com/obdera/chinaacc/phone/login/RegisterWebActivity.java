/*
 * Hosts the registration web page and, when the page reports success, logs the new user in
 * automatically and opens the main tab screen. getUrl builds a signed registration address from
 * device values. The page calls registerFinished on the bridge named JavaScriptInterface with a
 * JSON result. A code of "0" stores the user name, decoded password and mobile, and the SSO uid in
 * fields, then login() passes them to LoginDataController, whose loginCallback routes to
 * handleLoginResult. On success and on every failure path, mainHandler's message 0 runs goToMain,
 * which starts TabMainActivity and finishes this screen.
 */
package com.obdera.chinaacc.phone.login;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.service.JpushService;
import com.obdera.chinaacc.phone.app.service.UpdateUserLocationService;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.chinaacc.phone.app.model.LoginTimesApi;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.widget.LoadingDialog;
import com.obdera.chinaacc.phone.login.controller.LoginDataController;
import com.obdera.chinaacc.phone.login.util.WebSessionHelper;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.UserRegisterUploader;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.tracking.TrackingAgent;
import com.analytics.agent.StatisticsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterWebActivity extends BaseWebActivity {

    String registerUrl = "";
    /**
     * userName, password, mobile and ssoUid are filled by registerFinished and read later by
     * login() and handleLoginResult; the password is kept so storeCredentials can save it.
     */
    private String userName;
    private String password;
    private String mobile;
    private String ssoUid;
    /**
     * Set only by serverTimeCallback when the response is not null.
     */
    private String serverTime;
    private LoadingDialog loadingDialog;
    private LoginDataController loginManager;

    @SuppressLint("JavascriptInterface")
    @Override
    public void setupWebView() {
        this.setBarTitle("注册");
        JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
        webView.addJavascriptInterface(javaScriptInterface, "JavaScriptInterface");
        // login() uses this controller, so it has to exist before the page finishes registration.
        loginManager = new LoginDataController(activity);
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void registerFinished(String data) {
            RequestCodec.decodeRequestData(data);
            // Null or empty data falls to the toast branch: for null, !"".equals(data) is true but
            // data != null is false.
            if(!"".equals(data) && data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string for a missing key, so code is never null;
                    // any value other than "0", such as "-1", is ignored without a message.
                    String code = jsonObject.optString("code");
                    if (code.equals("0")) {
                        StatisticsAgent.onEvent(RegisterWebActivity.this, "Complete_registration");
                        userName = jsonObject.optString("userName");
                        // Only pwd and mobile pass through RequestCodec; userName and ssouid are
                        // used as sent.
                        password = RequestCodec.decodeRequestData(jsonObject.optString("pwd"));
                        mobile = RequestCodec.decodeRequestData(jsonObject.optString("mobile"));
                        ssoUid = jsonObject.optString("ssouid");
                        // The page calls in on the WebView's bridge thread; login() shows a dialog,
                        // so it runs on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(activity, "自动登录失败，没有返回值类型！");
                    }
                });
            }
        }
    }


    @Override
    public String getUrl() {
        // buildRegisterUrl fills in the registration address, so it has to run before registerUrl
        // is returned.
        buildRegisterUrl();
        return registerUrl;
    }

    @Override
    public void handleUrl(WebView view, String url) {
        view.loadUrl(url);
    }


    private void buildRegisterUrl() {
        String level = DeviceInfo.getLevel(activity);
        String appKey = DeviceInfo.getAppKey(activity);
        String mid = DeviceInfo.getDeviceId(activity);
        // The hash input is "1", "1", "android", then mid, the member key, level, appKey and the
        // PERSONAL_KEY3 config value, in that order; changing any of these values or their order
        // changes pkey.
        String pkey = Md5Util.md5Utf8("1" + "1" + "android"+ mid + "YOUR_MEMBER_KEY" + level + appKey + config.getProperty("PERSONAL_KEY3"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("memberlevel", "android");
        params.put("memberkey", "YOUR_MEMBER_KEY");
        params.put("level", level);
        params.put("appKey", appKey);
        params.put("platformSource", "1");
        params.put("flag", "1");
        params.put("mid", mid);
        params.put("mobileFlag", "1");
        registerUrl = StringUtil.buildUrl(config.getProperty("courseapi") + config.getProperty("USER_REGISTER"), params);
    }

    private void login() {
        // The dialog is hidden by loginCallback on both success and error.
        showLoading("正在登录...");

        // Any exception from these two reporting calls is swallowed, so they never stop the login
        // below.
        try {
            TrackingAgent.registerUser(ssoUid, mobile, userName);
            new UserRegisterUploader(this).registerUser(ssoUid, userName);
        } catch (Exception e) {
        }

        // The callback is set before login() is called so the result reaches handleLoginResult.
        loginManager.setLoginCallback(loginCallback);
        loginManager.login(activity, userName, password, null);
    }

    /**
     * Both outcomes dismiss the dialog first; on error the user is told and is still sent to the
     * main screen.
     */
    private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {
        @Override
        public void onSuccess(ContentValues result) {
            RegisterWebActivity.this.hideLoading();
            handleLoginResult(result);
        }

        @Override
        public void onError(String message) {
            RegisterWebActivity.this.hideLoading();
            ToastUtil.show(activity, "自动登录失败");
            mainHandler.sendEmptyMessage(0);
        }

    };
    private ResultCallback<String> serverTimeCallback = new ResultCallback<String>() {

        @Override
        public void onError(String message) {
            LogUtil.error(logTag, "获取服务器时间失败");
        }

        @Override
        public void onSuccess(String data) {
            // The time is saved as the last refresh time for the current UserSession uid; a null
            // response is only logged.
            if (data != null) {
                serverTime = data;
                LogUtil.info(logTag, "response_time:" + serverTime);
                AppPreferences.getInstance().setLastFreshTime(UserSession.getUid(), serverTime);
                LogUtil.info(logTag, "response_time sp:" + AppPreferences.getInstance().getLastFreshTime(UserSession.getUid()));
            } else {
                LogUtil.error(logTag, "获取服务器时间失败");
            }
        }
    };
    /**
     * Created on the main thread, so goToMain runs there whichever thread sends message 0.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    goToMain();
                    break;

            }
        }
    };

    private void handleLoginResult(ContentValues resultValues) {
        if (resultValues != null) {
            // Every branch below, success or not, ends by sending message 0, so the user always
            // reaches the main screen; only the toast differs by code, e.g. "-4" shows
            // login_error_pass and an unlisted code shows a generic failure.
            String code = (String) resultValues.get("code");
            if ("0".equals(code)) {
                // On code "0" the login is saved, the server time fetched and the credentials
                // stored with the uid from the result before the other start-up steps run.
                loginManager.saveLoginInfo(resultValues, userName);
                loginManager.fetchServerTime(activity);
                // This callback is only set here, after the server-time request has started.
                loginManager.setServerTimeCallback(serverTimeCallback);
                loginManager.storeCredentials((String) resultValues.get("uid"), password, userName);
                LoginTimesApi.requestLoginTimes(activity);

                Intent intent = new Intent();
                intent.setAction("com.obdera.chinaacc.phone.Login");
                // Broadcast so that receivers registered for this action learn a user has logged
                // in.
                sendBroadcast(intent);
                startJpushService();

                // 获取用户试卷
                ExamListLoader.loadMyExams(activity, null);

                // 获取看门狗
                WatchDogThread analysisTracker = ((ModelApplication) getApplication()).getAnalysisTracker();
                analysisTracker.schedule(120000L);
                analysisTracker.enableUserWarning(AppPreferences.getInstance().getPrivateKey());
                analysisTracker.start();

                Intent refreshIntent = new Intent();
                refreshIntent.setAction("personalActivity");
                sendBroadcast(refreshIntent);

                // The location service, like the push service in startJpushService, is started
                // only when a network connection exists.
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    Intent locationIntent = new Intent(getApplicationContext(), UpdateUserLocationService.class);
                    startService(locationIntent);
                }
                WebSessionHelper.loginToWeb(this);
                mainHandler.sendEmptyMessage(0);
            } else if ("-4".equals(code)) {
                ToastUtil.showRes(activity, R.string.login_error_pass);
                mainHandler.sendEmptyMessage(0);
            } else if ("-1".equals(code)) {
                ToastUtil.showRes(activity, R.string.login_error);
                mainHandler.sendEmptyMessage(0);
            } else if ("-5".equals(code)) {
                ToastUtil.showRes(activity, R.string.login_error_username);
                mainHandler.sendEmptyMessage(0);
            } else if ("-12".equals(code)) {
                ToastUtil.showRes(activity, R.string.login_more_device);
                mainHandler.sendEmptyMessage(0);
            } else if ("-18".equalsIgnoreCase(code)) {
                ToastUtil.showRes(activity, R.string.login_out_device);
                mainHandler.sendEmptyMessage(0);
            } else {
                ToastUtil.show(activity, "登录失败");
                mainHandler.sendEmptyMessage(0);
            }
        } else {
            ToastUtil.show(activity, "登录失败");
            mainHandler.sendEmptyMessage(0);
        }
    }

    private void startJpushService() {
        if (NetworkUtil.isConnected(getApplicationContext())) {
            Intent jpushIntent = new Intent(getApplicationContext(), JpushService.class);
            startService(jpushIntent);
        }
    }

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(activity, TabMainActivity.class);
        startActivity(intent);
        finish();
        // Called right after finish() so the slide-in animation applies to this transition; 0
        // means no exit animation.
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    public void showLoading(String msg) {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        // Each call creates a new dialog and replaces the reference, so hideLoading only cancels
        // the latest one.
        loadingDialog = new LoadingDialog(this.activity);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if no dialog is held or the activity is finishing; the field is cleared
        // afterwards, so a second call is a no-op.
        if (this.activity == null || loadingDialog == null || this.activity.isFinishing()) {
            return;
        }
        loadingDialog.cancel();
        loadingDialog = null;
    }
}
