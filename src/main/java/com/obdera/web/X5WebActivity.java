/*
 * Base screen that hosts an X5 web view under a themed title bar and a loading bar. Subclasses
 * supply the start URL, an optional fixed title, an image long-press action and a view hook.
 * onCreate wires the views, the JavaScript bridge, the chrome and view clients and the download
 * listener, then calls onSetView, and only then loads webUrl(). The title bar shows either the
 * subclass title or the page title, and both client callbacks write to it.
 * shouldOverrideUrlLoading routes link taps: forum, login and register links go to the global
 * navigator, apk and tel links go to system intents, payment links go to PayTask, and other http
 * links load in place.
 */
package com.obdera.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.analytics.agent.StatisticsAgent;
import com.obdera.AppResources;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.res.Res;
import com.obdera.web.bridge.JavaScriptBridge;
import com.obdera.web.bridge.UrlParser;
import com.obdera.web.bridge.WebCallbackHolder;
import com.obdera.web.model.WebPageInfo;
import com.obdera.web.widget.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Properties;

public abstract class X5WebActivity extends Activity {
    /**
     * Called at the end of onCreate, after every listener is set and just before the first load,
     * so subclasses can adjust views here.
     */
    protected abstract void onSetView();
    private String TAG = "X5WebActivity";
    /**
     * A non-empty result replaces the page title; it is called again on each received title and on
     * each 100 percent progress, so it should return a stable value.
     */
    protected abstract String setTitle();//设置标题

    /**
     * Read once, as the last step of onCreate, to load the first page.
     */
    protected abstract String webUrl();
    /**
     * Run on a long press whose hit-test type is an image or an image inside a link.
     */
    protected abstract void imageLongClick();//图片长按点击事件
    protected X5WebView webView;
    private FrameLayout titleLayout;
    protected ProgressBar mPageLoadingProgressBar;
    protected RelativeLayout RltitleLayout;

    protected TextView left;
    protected TextView titleBar;
    protected TextView right;
    /**
     * Configuration properties fetched from ConfigManager in onCreate and kept for subclasses.
     */
    protected Properties property;

    /**
     * This activity, passed to the bridge and to the navigator calls made from the clients.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        mContext=this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);    // 设置窗口格式
        // The layout must be set before the findViewById calls below, since every view lookup
        // depends on it.
        setContentView(Res.Layout2.x5web_layout);
        RltitleLayout = (RelativeLayout) findViewById(Res.Id.base_web_title_view);
        RltitleLayout.setBackgroundColor(ThemeColor.themeColor);
        left = (TextView) findViewById(AppResources.Id.web_bar_left);
        titleBar = (TextView) findViewById(AppResources.Id.web_bar_title);
        right = (TextView) findViewById(AppResources.Id.web_bar_right);
        property = ConfigManager.getInstance().getProperties();
        webView = (X5WebView) findViewById(Res.Id.basex5_layout);
        JavaScriptBridge javaScriptBridge = new JavaScriptBridge(mContext); // 创建一个java代码同js代码的桥梁类
        // Page scripts reach the bridge as window.JavaScriptInterface, for example
        // window.JavaScriptInterface.goToCustomerService().
        webView.addJavascriptInterface(javaScriptBridge, "JavaScriptInterface");
        titleLayout = (FrameLayout) findViewById(Res.Id.base_web_title);
        mPageLoadingProgressBar = (ProgressBar) findViewById(Res.Id.base_web_progressBar);
        // Matches the 0 to 100 range that onProgressChanged receives.
        mPageLoadingProgressBar.setMax(100);
        //set title bar

        if (titleBar!=null) {
            // Widens the left button's touch target by 100 on each side through ViewUtil.
            ViewUtil.expandTouchArea(left, 100, 100, 100, 100);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackOrFinish();
                }
            });
        }
        webView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getHitTestResult describes what lies under the press; only the two image types
                // reach imageLongClick.
                switch (webView.getHitTestResult().getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE://相片上面连接了地址为图像类型
                        imageLongClick();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the long press unconsumed, so the web view's own handling
                // runs as well.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtil.debug(TAG, "title: " + title);
                // An empty subclass title means the page title is shown, cut to 16 characters: a
                // 20-character title becomes its first 16 characters plus three dots, while a
                // 16-character one is shown whole.
                if (TextUtils.isEmpty(setTitle())) {
                    if (title != null && title.length() > 16) {
                        if (titleBar!=null) {
                            titleBar.setText(title.subSequence(0, 16) + "...");
                        }
                    } else {
                        if (titleBar!=null) {
                            titleBar.setText(title);
                        }
                    }
                } else {
                    titleBar.setText(setTitle());
                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100 against the max set in onCreate; at exactly 100 the bar
                // hides and a non-empty setTitle() is shown again; an empty one leaves the page title.
                mPageLoadingProgressBar.setProgress(newProgress);
                if (mPageLoadingProgressBar != null && newProgress != 100) {
                    mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    if (mPageLoadingProgressBar != null) {
                        mPageLoadingProgressBar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(setTitle())) {
                            titleBar.setText(setTitle());
                        }
                    }
                }
            }
        });

        try {
            // Build.VERSION.SDK is a string, so it is parsed; a parse failure is caught below and
            // hardware acceleration is then left unset.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow()
                        .setFlags(
                                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(StringUtil.isNotEmpty(url)){

                    // Substring tests run in order and the first match wins; each of these four
                    // site links is opened through WebCallbackHolder instead of in this view, and
                    // nothing happens while no handler is set.
                    if(url.indexOf("http://m.edu-portal.example/bbs/?act") != - 1){//查看某个栏目下的帖子列表
                        WebPageInfo postList = new WebPageInfo();
                        postList.setTitle("论坛");
                        postList.setUrl(url);
                        WebCallbackHolder.openPage(mContext,postList);
                        return true;
                    }else if(url.indexOf("http://m.edu-portal.example/bbs/forum") != -1){//查看帖子详情
                        WebPageInfo postDetail = new WebPageInfo();
                        postDetail.setUrl(url);
                        postDetail.setTitle("帖子详情");
                        // Both ids come from UrlParser and are empty strings when the URL lacks
                        // the expected dashes or the .html suffix.
                        postDetail.setCategoryId(UrlParser.extractCategoryId(url));
                        postDetail.setPostId(UrlParser.extractPostId(url));
                        WebCallbackHolder.openPage(mContext,postDetail);
                        return true;
                    }else if(url.indexOf("http://m.edu-portal.example/m_member/member/login.shtm") != -1){//登陆
                        WebCallbackHolder.openLogin(mContext);
                        return true;
                    }else if(url.indexOf("http://m.edu-portal.example/m_member/member/register.shtm") != -1){//注册
                        WebCallbackHolder.openRegister(mContext);
                        return true;
                    }else if(url.endsWith(".apk")){
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                }
                // tel: links are handed to the system through ACTION_VIEW, which opens the dialer.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http")
                        || url.startsWith("https")) {
                    final PayTask payTask = new PayTask(X5WebActivity.this);
                    // A non-empty order string means PayTask recognised the URL as a web payment
                    // page, so the payment runs through PayTask instead of the page loading.
                    final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);


                    if (!TextUtils.isEmpty(orderInfo)) {
                        LogUtil.debug("paytask:::::", url);
                        // h5Pay returns its result only when the payment ends, so it runs on a
                        // worker thread; any return URL is then loaded back on the UI thread,
                        // where web view calls belong.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final H5PayResultModel model = payTask.h5Pay(orderInfo, true);
                                if (!TextUtils.isEmpty(model.getReturnUrl())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(model.getReturnUrl());
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Ordinary links load in this same view, which builds the history that
                        // goBack walks.
                        webView.loadUrl(url);
                    }
                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Requests pass through unchanged; this override adds no behaviour.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                }
            }
        });

        // The download listener is set only when getX5WebViewExtension() is non-null; a download
        // is then passed to the system as a view intent for its URL.
        if (webView.getX5WebViewExtension() != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    /*
				 * 调用系统的浏览器下载，若不想使用默认的下载，可以自己实现
				 */
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
        onSetView();
        // The first page is loaded only after every client and listener above is attached, so its
        // callbacks are not missed.
        webView.loadUrl(webUrl());
    }

    /**
     * A null drawable is ignored and the current one is kept.
     */
    public void setmPageLoadingProgressDrawable(Drawable mPageLoadingProgressDrawable) {
        if (mPageLoadingProgressDrawable != null) {
            mPageLoadingProgressBar.setProgressDrawable(mPageLoadingProgressDrawable);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the StatisticsAgent.onPause call in onPause.
        StatisticsAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back steps one page and the event is consumed; without history, finish()
        // is called and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(webView!=null&&webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same history-first rule as the back key, for the left title button.
     */
    private void goBackOrFinish() {
        if(webView!=null&&webView.canGoBack()) {
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(TAG, "暂停");
        StatisticsAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released after super.onDestroy(); the null check skips this when it was
        // never assigned.
        if (webView!=null){
            webView.destroy();
        }

        LogUtil.info(TAG, "销毁");
    }
}
