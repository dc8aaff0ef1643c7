/*
 * Loads a warning page into a WebView, with a URL signed by an MD5 pkey, and lets the page close
 * the activity through a JavaScript bridge named "exam". onCreate must find the WebView and attach
 * the bridge and clients before reading the uid and username extras and building the URL, because
 * buildWarningUrl reads those fields. A page call to exam.close() posts closeMessage to
 * closeHandler, which finishes the activity on the UI thread, since bridge methods are not called
 * on that thread.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class UserWarningWebActivity extends Activity {

    private Context appContext;
    private WebView webView;
    /**
     * Shared by close() and closeHandler; both must use the same value.
     */
    private final int closeMessage = 1;
    private String userId = "";
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_web);
        appContext = this;

        initWebView();
        setWebClients();

        initEmpty();
        // A missing extra makes the field null, and string concatenation then puts "null" into the
        // pkey source.
        userId = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("username");
        webView.loadUrl(buildWarningUrl());

    }

    @SuppressLint("SimpleDateFormat")
    private String buildWarningUrl() {
        Map<String, String> params = new HashMap<String, String>();
        String time = DateUtil.formatDateTime(new Date());
        params.put("platformSource", "1");
        String version = DeviceInfo.getVersion(appContext);
        // The pkey source is uid + "1" + version + time + private key; for uid "42", version "3.0"
        // and time T it is "4213.0T" followed by the key, then hashed as UTF-8 MD5.
        String sourcePKey = userId + "1" + version + time + AppPreferences.getInstance().getPrivateKey();
        params.put("pkey", Md5Util.md5Utf8(sourcePKey));
        params.put("time", time);
        params.put("version", version);
        params.put("uid", userId);
        params.put("userName",userName);
        // The base URL comes from a static field; buildUrl appends the six parameters to it.
        String pageUrl = WatchDogThread.logWarningUrl;
        pageUrl = StringUtil.buildUrl(pageUrl, params);
        LogUtil.info("UserWarningWebActivity",pageUrl);
        return pageUrl;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.exam_web_webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is required for the page to reach the "exam" bridge and call close().
        webView.getSettings().setJavaScriptEnabled(true);
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        webView.addJavascriptInterface(jsInterface, "exam");
    }

    private void setWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("JavascriptInterface")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                JavaScriptInterface jsInterface = new JavaScriptInterface();
                webView.addJavascriptInterface(jsInterface, "exam");
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new InPageWebViewClient());
    }

    /**
     * Returning true after loadUrl keeps every link inside this WebView instead of passing it to
     * another app.
     */
    class InPageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void initEmpty() {
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void close() {
            // Posts instead of calling finish() directly, because bridge methods run off the UI
            // thread.
            closeHandler.sendEmptyMessage(closeMessage);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case closeMessage:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
