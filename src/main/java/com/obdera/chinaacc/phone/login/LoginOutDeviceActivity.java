/*
 * Loads a device-control web page from a signed URL built out of intent data, and removes a device
 * when the page calls the JavaScript bridge. The bridge posts message 1001 to a main-thread
 * Handler, which shows a loading tip and queues a MidChangeRequest with the user's school id and
 * the selected item id. A reply with code 0 shows a success tip and closes the screen. Any other
 * reply, or a request error, shows a failure toast and keeps the page open.
 */
package com.obdera.chinaacc.phone.login;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.chinaacc.phone.login.util.LoginTipper;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.frame.account.MidChangeRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.data.SelectInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 单点登录注销设备webview
 */
public class LoginOutDeviceActivity extends BaseWebActivity {
    private LoginResult userInfo;
    private SelectInfo selectInfo;
    private LoginTipper loadingHelper;

    /**
     * The Handler is created while the activity is being constructed on the main thread. So
     * logoutDevice and its loading dialog run there, although WebView calls removeSuccess on its
     * own JavaScript thread.
     */
    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                logoutDevice();
            }
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity,
                    RegisterWebActivity.class);
            startActivity(intent);
        }
    };

    public ResultCallback<ContentValues> logoutCallback = new ResultCallback<ContentValues>() {

        @Override
        public void onSuccess(ContentValues data) {
            loadingHelper.dismiss();
            loadingHelper.showTip(R.string.login_out_suss);
            // A successful removal closes the web screen right after the success tip.
            finish();
        }

        @Override
        public void onFailure(String message) {
            // Failures that arrive once the screen is finishing skip all UI work, including
            // dismissing the tip.
            if (activity == null || isFinishing()) {
                return;
            }
            loadingHelper.dismiss();
            Toast.makeText(activity, "注销设备失败", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void setupWebView() {
        rightText.setVisibility(View.GONE);
        LoginOutDeviceActivity.JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
        // 增加交互方法
        webView.addJavascriptInterface(javaScriptInterface, "JavaScriptInterface");
        loadingHelper = new LoginTipper(activity);
    }

    @Override
    public String getUrl() {
        // The user and selected item are read here, so getUrl must run before logoutDevice, which
        // uses both.
        userInfo = (LoginResult) getIntent().getSerializableExtra("user");
        selectInfo = (SelectInfo) getIntent().getSerializableExtra("select");
        String timestamp = DateUtil.formatDateTime(new Date());
        String personalKey = config.getProperty("PERSONAL_KEY3");
        String version = DeviceInfo.getVersionName(activity);
        Map<String, String> extraMap = new HashMap<String, String>();
        // pkey is the UTF-8 MD5 of the school id, the literal 1, the app version, the timestamp
        // and the PERSONAL_KEY3 config value, in that order. The same timestamp and version are
        // also sent as time and version.
        extraMap.put("pkey", Md5Util.md5Utf8(userInfo.getSchoolId() + "1"
                + version + timestamp + personalKey));
        extraMap.put("platformSource", "1");
        extraMap.put("source", "3");
        extraMap.put("website", CurrentSiteCode.resolveSiteCode(BaseApplication.emailDomain));
        extraMap.put("time", timestamp);
        extraMap.put("uid", userInfo.getSchoolId());
        extraMap.put("userName", userInfo.getSessionId());
        extraMap.put("version", version);

        // The base address is the courseapi config value followed by USER_DEVICE_CONTROL, and
        // StringUtil.buildUrl adds the map's entries to it.
        return StringUtil.buildUrl(
                config.getProperty("courseapi")
                        + config.getProperty("USER_DEVICE_CONTROL"),
                extraMap);
    }

    /**
     * 注销设备接口webview  处理注销设备请求
     * 请求成功后提示，并且finish掉当前界面
     */
    private void logoutDevice() {
        loadingHelper.showLoading("正在注销...");
        // Request errors and non-zero codes both call logoutCallback.onFailure with a null
        // message, which shows only the fixed toast.
        MidChangeRequest request = new MidChangeRequest(activity, userInfo.getSchoolId(), selectInfo.getId(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logoutCallback.onFailure(null);
            }
        }, new Response.Listener<ContentValues>() {
            @Override
            public void onResponse(ContentValues data) {

                // A reply with no "code" counts as a failure; only "0", compared ignoring case, counts as
                // success and closes the screen.
                if ("0".equalsIgnoreCase(data.getAsString("code"))) {
                    logoutCallback.onSuccess(data);

                } else {
                    logoutCallback.onFailure(null);
                }
            }
        });
        BaseApplication.getInstance().addRequest(request);
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void removeSuccess() {
            // Only what is set. The Handler acts on 1001 and ignores any other code.
            Message message = new Message();
            message.what = 1001;
            removeHandler.sendMessage(message);
        }

    }

    @Override
    public void handleUrl(WebView view, String url) {
        // Every URL the page navigates to is loaded again in this same WebView.
        view.loadUrl(url);
    }

}
