/*
 * Every page here is drawn by the platform android.webkit.WebView, and only the callbacks that
 * SystemClient and SystemChrome override reach the X5 clients. The X5 WebView also forwards
 * onPageStarted, onReceivedError, onReceivedSslError, onConsoleMessage and its other callbacks, so
 * overrides of those in an X5 WebViewClient or WebChromeClient never run in this stub.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * Stand-in for Tencent X5's WebView (com.tencent.smtt.sdk). Like X5's, it is a FrameLayout that
 * holds the view that shows the page; here that is always the system android.webkit.WebView (the
 * X5 core is not here, so getX5WebViewExtension() answers null). Calls are handed on to it, and
 * its callbacks come back through the X5 WebViewClient and WebChromeClient types.
 */
public class WebView extends FrameLayout {

    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result == null ? android.webkit.WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
        }

        public String getExtra() {
            return result == null ? null : result.getExtra();
        }
    }

    /** Carries the web view a new window is shown in. */
    public class WebViewTransport {
        private WebView webView;

        public synchronized void setWebView(WebView webView) {
            this.webView = webView;
        }

        public synchronized WebView getWebView() {
            return webView;
        }
    }

    private final android.webkit.WebView view;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    private WebSettings settings;
    private IX5WebViewClientExtension clientExtension;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        view.setWebViewClient(new SystemClient());
        view.setWebChromeClient(new SystemChrome());
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view that shows the page. */
    public View getView() {
        return view;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(view.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client == null ? new WebViewClient() : client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client == null ? new WebChromeClient() : client;
    }

    /** Kept; only the X5 core makes these callbacks, and it is not here. */
    public void setWebViewClientExtension(IX5WebViewClientExtension extension) {
        this.clientExtension = extension;
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public void setDownloadListener(DownloadListener listener) {
        view.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public String getTitle() {
        return view.getTitle();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(view.getHitTestResult());
    }

    public void destroy() {
        view.destroy();
    }

    /** Scrolls the page, as X5's does. */
    @Override
    public void scrollTo(int x, int y) {
        if (view == null) {
            super.scrollTo(x, y);
        } else {
            view.scrollTo(x, y);
        }
    }

    /** A long press lands on the page view, so its listener goes there, as X5's does. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        if (view == null) {
            super.setOnLongClickListener(listener);
        } else {
            view.setOnLongClickListener(listener);
        }
    }

    private class SystemClient extends android.webkit.WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
            return client.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public void onPageFinished(android.webkit.WebView v, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView v, final android.webkit.HttpAuthHandler handler,
                String host, String realm) {
            client.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }

                @Override
                public boolean useHttpAuthUsernamePassword() {
                    return handler.useHttpAuthUsernamePassword();
                }
            }, host, realm);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                final android.webkit.WebResourceRequest request) {
            WebResourceResponse response = client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }

                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return request.getRequestHeaders();
                }
            });
            return response == null ? null
                    : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(),
                            response.getData());
        }
    }

    private class SystemChrome extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView v, int newProgress) {
            chromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView v, String title) {
            chromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
            return chromeClient.onJsAlert(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
            return chromeClient.onJsConfirm(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String defaultValue,
                final android.webkit.JsPromptResult result) {
            return chromeClient.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult() {
                @Override
                public void confirm(String value) {
                    result.confirm(value);
                }

                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            });
        }

        @Override
        public void onShowCustomView(View customView, final CustomViewCallback callback) {
            chromeClient.onShowCustomView(customView, callback::onCustomViewHidden);
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView v, final android.webkit.ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            String[] accept = params.getAcceptTypes();
            // Only the older openFileChooser callback is called here, with just the first accept
            // type, "camera" when capture is on, and true always returned. X5 hands the full
            // params to the WebChromeClient's onShowFileChooser, so an override of that method is
            // never reached in this stub.
            chromeClient.openFileChooser(uri -> callback.onReceiveValue(uri == null ? null : new Uri[] { uri }),
                    accept != null && accept.length > 0 ? accept[0] : "", params.isCaptureEnabled() ? "camera" : "");
            return true;
        }
    }

    private static JsResult wrap(final android.webkit.JsResult result) {
        return new JsResult() {
            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        };
    }
}
