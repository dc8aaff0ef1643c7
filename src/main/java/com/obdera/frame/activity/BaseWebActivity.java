/*
 * Base activity that shows a web page with a title bar, a load progress bar and an error panel
 * with a retry button. Subclasses give the URL, any extra page setup and the handling of every
 * link the user taps. The base class fills in the layout, view lookup, WebView settings and
 * loading through the setupLayout, initViews, bindListeners and loadData hooks, and the later
 * hooks use the views found in initViews. With no network the page is replaced by the error panel
 * unless the cache flag is set. Back taps step through web history before the activity closes.
 */
package com.obdera.frame.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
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

import com.obdera.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ClickUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * activity - H5网页Activity基类
 * <p/>
 * 功能：将公共的逻辑提取为模板方法，子类要补充的内容抽象为抽象方法，由子类完成
 * <p/>
 */
public abstract class BaseWebActivity extends BaseActivity {

    /** web容器 */
    protected WebView webView;
    /** 加载进度条 */
    protected ProgressBar progressBar;
    /** 左边按钮 */
    protected TextView leftText;
    /** 标题栏标题 */
    protected TextView titleText;
    /** 标题栏右边按钮 */
    protected TextView rightText;
    /** 右边图片 */
    protected ImageView rightIcon;

    protected RelativeLayout titleBar;
    /**
     * Shown in place of webView and progressBar by showError, and hidden again at the start of
     * each loadPage.
     */
    private LinearLayout errorLayout;
    private TextView errorMsgText;
    private TextView retryText;

    /** 是否固定标题栏标题 */
    protected boolean titleFixed = false;

    /**
     * Only ever false in this class, so when offline the cache branches are skipped and the error
     * panel shows.
     */
    private boolean useCache = false;

    /**
     * 获取要加载的链接
     * 
     * @return
     */
    public abstract String getUrl();
    /**
     * Sets up the page before its URL loads: the JS interfaces, the title and, where wanted, the zoom.
     */
    public abstract void setupWebView();
    /**
     * 处理所有URL请求
     * 
     * @param view
     * @param url
     */
    public abstract void handleUrl(WebView view, String url);

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_baseweb_layout);
    }

    @Override
    protected void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.base_web_title_view);
        titleBar.setBackgroundColor(ThemeColor.themeColor);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        // A maximum of 100 matches the 0–100 progress values that WebChromeClient reports.
        progressBar.setMax(100);
        leftText = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightText = (TextView) findViewById(R.id.web_bar_right);
        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMsgText = (TextView) findViewById(R.id.web_error_msg);
        retryText = (TextView) findViewById(R.id.web_error_retry);
        webView = (WebView) findViewById(R.id.base_web_wenView);
        ViewUtil.setTouchPadding(leftText, 100, 100, 100, 100);

        rightIcon = (ImageView) findViewById(R.id.iv_right);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        leftText.setOnClickListener(backClickListener);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 加载前设置页面
        setupWebView();

        // The cache mode is set after setupWebView, so it replaces any cache mode a subclass set
        // there. When online the cache is bypassed. When offline with useCache, cached content is
        // used where present and the network otherwise.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            if (useCache) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                // This runs before loadData; loadPage checks the network again and calls
                // showError a second time. Repeating it only resets visibility and the retry
                // listener.
                showError();
            }
        }
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, progress 40 shows the bar at 40 of 100. At 100 the bar hides, and
                // the page title replaces the bar title unless titleFixed is set.
                if (newProgress == 100) {
                    updateProgress(false, newProgress);
                    if (!titleFixed)
                        setBarTitle(view.getTitle());
                } else {
                    updateProgress(true, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void loadData() {
        loadPage();
    }

    /**
     * 置标题栏标题
     * 
     * @param title
     */
    public void setBarTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 返回按钮
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When ClickUtil.isFastClick returns true, the activity closes at once instead of
            // stepping back one page.
            if (ClickUtil.isFastClick()) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else
                    finish();
            }

        }
    };

    /**
     * Both branches make webView visible again, which undoes the hiding done by showError once a
     * new load reports progress.
     */
    private void updateProgress(boolean show, int progress) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open through an ACTION_VIEW intent, and every other link goes to
            // handleUrl. Returning true in both cases stops the WebView from loading the link
            // itself, so a page changes only if handleUrl loads one.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                handleUrl(view, url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error swaps the page for the error panel.
            showError();
        }
    };

    private void loadPage() {
        // Hides the error panel first, so a retry that loads the page does not leave the panel
        // showing.
        errorLayout.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(activity)) {
            LogUtil.debug("request", "H5 - 链接" + getUrl());
            webView.loadUrl(getUrl());
        } else {
            if (useCache) {
                LogUtil.debug("request", "H5 - 链接" + getUrl());
                webView.loadUrl(getUrl());
            } else {
                showError();
            }
        }
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // Each failure installs a new retry listener that reruns loadPage, which checks the
        // network again.
        retryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while the page has history; otherwise the default handling
        // runs. On a fast repeat press finish is called, and the event still goes on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (ClickUtil.isFastClick()) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else
                    finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
