/*
 * Base screen for shop web pages: a title bar, a progress bar, a WebView and an error panel with a
 * retry button. Subclasses supply the address through getWebUrl and add their own WebView setup in
 * setupWebView, which runs after the shared settings are applied. Loading starts in loadData. Each
 * load first checks the network, and with no network and no offline cache the error panel replaces
 * the page until retry runs the same check again. The Chrome client drives the progress bar and,
 * once a page finishes, copies its title into the bar unless titleLocked is set.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 网页加载基类，在Activity基础上做了相应的扩充，对网页加载功能进行重新定制。
 */
public abstract class BaseShopWebActivity extends BaseActivity {

    protected WebView webView;
    protected TextView titleText;
    protected TextView rightText;
    protected ImageView rightIcon;
    protected TextView leftText;
    protected ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView errorMsg;
    private TextView retryButton;
    protected RelativeLayout titleLayout;
    /**
     * When true, finished pages no longer overwrite the title, so a subclass can keep a title it
     * set itself.
     */
    protected boolean titleLocked = false;
    /**
     * Lets pages load from cache while offline; when false, an offline load shows the error panel
     * instead.
     */
    private boolean offlineCache = false;


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_baseweb_layout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.base_web_title_view);
        titleLayout.setBackgroundColor(ThemeColor.themeColor);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        // Matches the 0 to 100 range that WebChromeClient reports for page progress.
        progressBar.setMax(100);
        leftText = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightText = (TextView) findViewById(R.id.web_bar_right);
        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMsg = (TextView) findViewById(R.id.web_error_msg);
        retryButton = (TextView) findViewById(R.id.web_error_retry);
        webView = (WebView) findViewById(R.id.base_web_wenView);
        ViewUtil.setPadding(leftText, 100, 100, 100, 100);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
    }

    public void setTitleText(String titleString) {
        titleText.setText(titleString);
    }

    public abstract void setupWebView();


    @Override
    protected void bindListeners() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Runs after the shared settings, so a subclass can add to or change them, for example by
        // registering a JavaScript bridge.
        setupWebView();
        // Online pages bypass the cache; offline ones use it only when offlineCache allows,
        // otherwise the error panel is shown before any load is tried.
        if (NetworkUtil.isNetworkAvailable(BaseShopWebActivity.this)) {
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            if (offlineCache) {
                webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                onFailure();
            }
        }
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden and the finished page's title fills the title bar;
                // below 100 the bar shows the current value.
                if (progress == 100) {
                    updateProgress(false, progress);
                    if (!titleLocked) {
                        setTitleText(view.getTitle());
                    }
                } else {
                    updateProgress(true, progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load goes through the same network check that retry uses.
        onSuccess();
    }

    private void onSuccess() {
        errorLayout.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // getWebUrl is called once for the log and once for the load, so it should return the
            // same address both times.
            LogUtil.debug("request", "H5 - 链接" + getWebUrl());
            webView.loadUrl(getWebUrl());
        } else {
            if (offlineCache) {
                LogUtil.debug("request", "H5 - 链接" + getWebUrl());
                webView.loadUrl(getWebUrl());
            } else {
                onFailure();
            }
        }


    }

    /**
     * Both branches make the WebView visible again, which undoes the hiding done by onFailure as
     * soon as a new load reports progress.
     */
    private void updateProgress(boolean isProgress, int progress) {
        if (isProgress) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private WebViewClient webClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onFailure();
        }
    };

    /**
     * Shows the error layout. Retry hides it again and repeats the network check and load.
     */
    private void onFailure() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on every failure, so one tap triggers one reload.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSuccess();// 重新加载
            }
        });
    }

    public abstract String getWebUrl();

}
