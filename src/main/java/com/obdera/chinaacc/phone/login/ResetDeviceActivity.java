/*
 * Opens the device-reset web page for the user name passed in the starting intent, and closes when
 * the page reports the device was cleared. setupWebView reads that name and registers the bridge,
 * and getUrl then signs it into the request, so setupWebView must run first.
 */
package com.obdera.chinaacc.phone.login;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ResetDeviceActivity extends BaseWebActivity {
    private String userName;

    @Override
    public void setupWebView() {
        // getExtras() must be non-null, so the starting intent has to carry a userName extra.
        userName = getIntent().getExtras().getString("userName");
        JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
        webView.addJavascriptInterface(javaScriptInterface, "JavaScriptInterface");
    }

    @Override
    public String getUrl() {
        return buildResetDeviceUrl();
    }

    @Override
    public void handleUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    private String buildResetDeviceUrl() {
        Map<String, String> params = new HashMap<String, String>();
        String version = DeviceInfo.getVersionName(this);
        String time = DateUtil.formatDateTime(new Date());
        // For user name u the hash input is u, "1", the version, the time and the PERSONAL_KEY3
        // config value; time is computed once, so the hash and the time parameter match.
        String pkey = Md5Util.md5Utf8(userName + "1" + version + time
                + config.getProperty("PERSONAL_KEY3"));
        params.put("appname", BaseApplication.defaultAccount);
        params.put("memberkey", "YOUR_MEMBER_KEY");
        params.put("memberlevel", "android");
        params.put("mid", DeviceInfo.getDeviceId(this));
        params.put("mname", DeviceInfo.getDeviceName(activity));
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("username", userName);
        params.put("version", version);
        return StringUtil.buildUrl(config.getProperty("courseapi")
                + config.getProperty("USER_RESET_DEVICE"), params);
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void clearDeviceSucess() {
            ToastUtil.show(ResetDeviceActivity.this, "更换设备成功，请重新登录");
            ResetDeviceActivity.this.finish();
        }
    }
}
