/*
 * Shows the password-recovery web page in a WebView and closes the screen when the page signals it
 * is done. buildRetryUrl, run from initData, stores a signed address in retryUrl. initViews and
 * the error layout's retry button both pass that address to loadRetryPage. loadRetryPage checks
 * connectivity first and either starts loading or shows the offline error, and the chrome client
 * swaps the loading layout for the WebView once progress reaches 100. The page can end the screen
 * by navigating to a URL containing updatePasswordSuccess, or by calling close() on the bridge
 * registered as exam.
 */
package com.obdera.chinaacc.phone.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.log.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class LoginRetryPwsActivity extends BaseUIActivity {

    WebView webView;
    LoadErrLayout errorLayout;
    LoadingLayout loadingLayout;
    /**
     * Stays empty until buildRetryUrl runs; initViews loads it, so initData has to have run first
     * or an empty address is loaded.
     */
    String retryUrl = "";
    private final int closeMessage = 1;

    /**
     * Created on the main thread, so finish() runs there even when the message is sent from the
     * JavaScript bridge thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler closeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case closeMessage:
                    finish();
                    break;
            }
        }

    };

    @Override
    protected View createBodyView() {
        return inflater.inflate(R.layout.activity_retrypasword, null);
    }

    @Override
    protected void initData() {
        buildRetryUrl();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.retry_web);
        errorLayout = (LoadErrLayout) findViewById(R.id.retry_error);
        loadingLayout = (LoadingLayout) findViewById(R.id.retry_loading);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // With no cache, each load fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        JsCloseBridge mJsCloseBridge = new JsCloseBridge();
        // Pages reach the bridge as the JavaScript object exam, for example exam.close().
        webView.addJavascriptInterface(mJsCloseBridge, "exam");
        loadRetryPage(retryUrl);
    }

    @Override
    protected void bindListeners() {
        errorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetryPage(retryUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view,
                                          int newProgress) {
                // Until the page reports 100 the loading layout covers the screen and the WebView
                // stays hidden; this is the only place the WebView is made visible.
                if (newProgress == 100) {
                    loadingLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(webClient);
    }

    @Override
    protected void loadData() {
        titleView.setTitle("找回密码");
    }

    @Override
    protected void releaseResources() {

    }

    private WebViewClient webClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating by itself: tel: links
            // open through an ACTION_VIEW intent, any URL containing updatePasswordSuccess closes
            // the screen, and all others are loaded here by hand.
            if (url.startsWith("tel:")) {
                Intent dialIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                startActivity(dialIntent);
            } else if (url.contains("updatePasswordSuccess")) {
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

    };

    // 页面加载失败处理
    private void updateViewState(boolean isSuccess) {
        // On success the WebView is hidden and the error cleared; it reappears only when
        // onProgressChanged reports 100.
        if (isSuccess) {
            webView.setVisibility(View.GONE);
            errorLayout.setErrVisible(false);
        } else {

            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setErrVisible(true);
            errorLayout.setErrText("网络断开,请连接后重试");
        }
    }

    private void loadRetryPage(String webUrl) {
        // Offline, loadUrl is never called and the error layout with its retry button is shown
        // instead.
        boolean connected = NetworkUtil.isConnected(activity);
        if (connected) {
            updateViewState(true);
            webView.loadUrl(webUrl);
        } else {
            updateViewState(false);
        }

    }

    @Override
    protected void onBackClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // 拼接找回密码的url
    private void buildRetryUrl() {
        // time is computed once and used both in the hash and as the time parameter, so they
        // always match. For version 2.3 the hash input is "12.3", then the time, then the
        // PERSONAL_KEY3 config value; the leading "1" is the same value sent as platformSource.
        String time = DateUtil.formatDateTime(new Date());
        String ver = DeviceInfo.getVersionName(this);
        String pkey = Md5Util.md5Utf8("1" + ver + time + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", ver);
        retryUrl = StringUtil.buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                + ConfigManager.getInstance().getConfig().getProperty("USER_FINDPASSWORD_INDEX"), params);
        LogUtil.debug("request", "找回密码" + retryUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, Back steps back in the WebView and the event is consumed; otherwise
        // the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class JsCloseBridge {

        @JavascriptInterface
        public void close() {
            // close() is called on the WebView's bridge thread, so it only posts a message and
            // leaves finish() to closeHandler.
            closeHandler.sendEmptyMessage(closeMessage);
        }
    }
}
