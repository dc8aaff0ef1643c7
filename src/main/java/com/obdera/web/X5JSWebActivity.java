/*
 * Base screen for pages shown in an X5 WebView. Subclasses supply the start URL, the title text,
 * the JavaScript bridge name, the web settings and the image long-press handling through abstract
 * hooks. onCreate wires the title bar, progress bar, bridge, long-press detection and link
 * routing. Order matters in onCreate: initExtras runs before the bridge is registered, and
 * initWebSettings runs after the clients are set and before the first loadUrl. Link clicks go to
 * native screens through WebCallbackHolder, to external apps, to Alipay H5 pay, or back into the
 * WebView for pages on the same host as the start URL. The back key and the left button share one
 * rule: step back in page history first, and finish only when there is none.
 */
package com.obdera.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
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
import com.obdera.web.bridge.UrlParser;
import com.obdera.web.bridge.WebCallbackHolder;
import com.obdera.web.bridge.WebMarker;
import com.obdera.web.model.WebPageInfo;
import com.obdera.web.widget.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.util.Properties;

public abstract class X5JSWebActivity extends Activity {

    protected RelativeLayout titleBarLayout;
    protected TextView leftButton;
    protected TextView titleView;
    protected TextView rightButton;
    private FrameLayout titleContainer;
    protected ProgressBar progressBar;
    protected Properties properties;
    protected X5WebView webView;
    /**
     * Holds this activity, so the WebViewClient can open native screens through WebCallbackHolder.
     */
    private Context context;
    /**
     * Never assigned in this class. It must be set by the end of initExtras to reach page scripts,
     * because the bridge is registered right after that call.
     */
    public WebMarker jsInterface;

    private String logTag = "X5JSWebActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Set before setContentView so that the window surface uses a translucent pixel format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(Res.Layout2.x5web_js_layout);

        titleBarLayout = (RelativeLayout) findViewById(Res.Id.base_web_title_view);
        titleBarLayout.setBackgroundColor(ThemeColor.themeColor);

        leftButton = (TextView) findViewById(AppResources.Id.web_bar_left);
        titleView = (TextView) findViewById(AppResources.Id.web_bar_title);
        rightButton = (TextView) findViewById(AppResources.Id.web_bar_right);

        properties = ConfigManager.getInstance().getProperties();
        webView = (X5WebView) findViewById(Res.Id.basex5_web);
        // Runs before the bridge registration and before getUrl is used, so a subclass can read
        // its extras and prepare jsInterface here.
        initExtras();



        // If either the interface object or the subclass's name is null, the bridge falls back to
        // the name "JavaScriptInterface".
        if(jsInterface != null && getJsInterfaceName() != null) {
            webView.addJavascriptInterface(jsInterface, getJsInterfaceName());
        } else {
            webView.addJavascriptInterface(jsInterface, "JavaScriptInterface");
        }

        titleContainer = (FrameLayout) findViewById(Res.Id.base_web_title);
        progressBar = (ProgressBar) findViewById(Res.Id.base_web_progressBar);
        progressBar.setMax(100);

        if (titleView != null) {
            // Enlarges the back button's touch area by 100 on each side. A tap steps back in page
            // history or closes the screen.
            ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    X5JSWebActivity.this.goBackOrFinish();
                }
            });
        }

        webView.getView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                X5WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                // Only image hits, plain or inside a link, trigger onImageLongPress. Returning
                // false leaves the long press to the default handling.
                switch (type) {
                    case X5WebView.HitTestResult.IMAGE_TYPE:
                    case X5WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        X5JSWebActivity.this.onImageLongPress();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                TbsLog.d(logTag, "title: " + title);
                // A non-empty getTitleText always wins over the page's title. Otherwise, a page
                // title longer than 16 characters is cut: a 20-character title shows its first 16
                // characters plus "...".
                if (TextUtils.isEmpty(getTitleText())) {
                    if (title != null && title.length() > 16) {
                        if (titleView != null) {
                            titleView.setText(title.subSequence(0, 16) + "...");
                        }

                    } else {
                        if (titleView != null) {
                            titleView.setText(title);
                        }
                    }
                } else {
                    if (titleView != null) {
                        titleView.setText(getTitleText());
                    }
                }

            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress runs from 0 to the max of 100 set in onCreate. The bar stays visible
                // until progress is exactly 100, then it is hidden.
                progressBar.setProgress(progress);
                if (progressBar != null && progress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
        });

        try {
            // Build.VERSION.SDK is a string, and parsing it inside try keeps a bad value from
            // ending onCreate. Hardware acceleration is requested from Honeycomb on.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Forum list, post detail, login and register pages are matched by substring and
                // opened as native screens. Returning true keeps the WebView from loading them
                // itself.
                if (StringUtil.isNotEmpty(url)) {
                    if (url.indexOf("http://m.school.example/bbs/?act") != -1) {
                        WebPageInfo webPageInfo = new WebPageInfo();
                        webPageInfo.setTitle("论坛");
                        webPageInfo.setUrl(url);
                        WebCallbackHolder.openPage(context, webPageInfo);
                        return true;
                    }

                    else if (url.indexOf("http://m.school.example/bbs/forum") != -1) {
                        WebPageInfo webPageInfo = new WebPageInfo();
                        webPageInfo.setUrl(url);
                        webPageInfo.setTitle("帖子详情");
                        // The native post screen receives the category and post ids that UrlParser
                        // pulls out of the link.
                        webPageInfo.setCategoryId(UrlParser.extractCategoryId(url));
                        webPageInfo.setPostId(UrlParser.extractPostId(url));
                        WebCallbackHolder.openPage(context, webPageInfo);
                        return true;
                    } else if (url
                            .indexOf("http://m.school.example/m_member/member/login.shtm") != -1) {
                        WebCallbackHolder.openLogin(context);
                        return true;
                    } else if (url
                            .indexOf("http://m.school.example/m_member/member/register.shtm") != -1) {
                        WebCallbackHolder.openRegister(context);
                        return true;
                    } else if (url.startsWith(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }

                }
                // tel links go to the dialer through ACTION_VIEW. Every path ends by returning
                // true, so the WebView never follows a link on its own; pages load only through
                // explicit loadUrl calls.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else {

                    if (url.startsWith("http") || url.startsWith("https")) {
                        final PayTask payTask = new PayTask(X5JSWebActivity.this);
                        // A non-empty order info marks the link as an Alipay H5 payment. The pay
                        // call runs on its own thread, and its return URL is loaded back on the UI
                        // thread, because WebView must be used there.
                        final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
                        if (!TextUtils.isEmpty(orderInfo)) {
                            LogUtil.debug("paytask:::::", url);
                            Thread h5PayThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 调用h5支付接口
                                    final H5PayResultModel result = payTask.h5Pay(orderInfo, true);
                                    if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                        X5JSWebActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                webView.loadUrl(result.getReturnUrl());
                                            }
                                        });
                                    }
                                }
                            });
                            h5PayThread.start();
                        } else if (isTrustedUrl(url)) {
                            webView.loadUrl(url);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }

                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                }
            }

        });
        // Called once the clients are set and before the first page is loaded, so the subclass's
        // settings apply to it.
        initWebSettings();

        // The download listener is set only when the X5 extension is present. Each download URL is
        // handed to an external app with ACTION_VIEW.
        if (webView.getX5WebViewExtension() != null) {
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimeType, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }

            });
        }
        // The first page load uses the URL supplied by the subclass.
        webView.loadUrl(this.getUrl());
    }

    /**
     * Runs early in onCreate, before the bridge is registered and before the first page loads.
     */
    protected abstract void initExtras();

    protected abstract void initWebSettings();

    /**
     * A non-empty result fixes the title bar text. Null or empty lets page titles show instead.
     */
    protected abstract String getTitleText();

    protected abstract String getUrl();

    protected abstract void onImageLongPress();

    /**
     * Returning null selects the default bridge name "JavaScriptInterface".
     */
    protected abstract String getJsInterfaceName();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatisticsAgent.onPause in onPause so that the agent sees each visible
        // period of the screen.
        StatisticsAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history steps back and consumes the key. Without history, the screen
        // finishes and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            } else {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hosts are compared without regard to letter case. A null start URL, or a URL without a host,
     * gives false, which sends the link to an external app.
     */
    private boolean isTrustedUrl(String url) {
        String startUrl = getUrl();
        String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
        return startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Same history-first rule as the back key, used by the title bar's left button.
     */
    private void goBackOrFinish() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finish();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(logTag, "暂停");
        StatisticsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the screen is torn down.
        if (null != webView) {
            webView.destroy();
        }
        LogUtil.info(logTag, "销毁");
    }
}
