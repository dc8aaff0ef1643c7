/*
 * Checks network reachability by resolving two fixed host names on a background thread, then
 * loading a signed log-service URL that carries the resulting addresses into a WebView. The thread
 * writes portalAddress and memberAddress and then posts to handler, which builds the URL from
 * those fields; if resolution fails, the fields stay empty strings. The WebViewClient sends video
 * and zip links to outside viewers and keeps every other link in the WebView. It also shows and
 * stops an animated loading image around each page load.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络活动
 */
public class NetWorkActivity extends BaseActivity {
    private WebView webView;
    private ImageView loadingBar;
    private TextView backButton;
    private TextView titleText;

    /**
     * Both addresses stay empty if either lookup throws, because both assignments come after both
     * lookups.
     */
    private String portalAddress = "";
    private String memberAddress = "";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.network_detail);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(R.id.leftButton);
        View rightButton = findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.network_web);
        loadingBar = (ImageView) findViewById(R.id.loading_bar);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkActivity.this.finish();
            }
        });
    }

    @Override
    protected void loadData() {
        titleText.setText("检测网络");
        // The lookup thread posts back through handler, which loads its URL into the webView
        // configured on the following lines.
        resolveHostAddresses();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

    }

    /**
     * 进行IP解析的线程
     */
    private void resolveHostAddresses() {
        Thread initThread = new Thread() {
            @Override
            public void run() {
                try {
                    InetAddress portalAddr = InetAddress.getByName("portal.example");
                    InetAddress memberAddr = InetAddress.getByName("member.example");
                    portalAddress = portalAddr.getHostAddress();
                    memberAddress = memberAddr.getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is sent even after an exception, so the log URL is still loaded, possibly
                // with empty addresses.
                handler.sendEmptyMessage(0);
            }
        };
        initThread.start();
    }


    /**
     * 拼写log服务的URL
     */
    private String buildLogUrl() {
        Map<String, String> params = new HashMap<String, String>();
        String time = DateUtil.formatDateTime(new Date());
        String personalKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY");
        String data = "portal：" + portalAddress + " member：" + memberAddress;
        // pkey is the MD5 of "1", time, data and the PERSONAL_KEY property, in that order. The
        // same "1" and time are also sent as platformSource and time.
        String pkey = Md5Util.md5Utf8("1" + time + data + personalKey);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("data", data);
        return StringUtil.buildUrl("http://member.example/mobile/api/log.shtm", params);
    }


    /**
     * msg.what is ignored, so any message triggers a load. The handler is created at field
     * initialisation and binds to the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 加载log服务的URL
            webView.loadUrl(buildLogUrl());
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // indexOf matches anywhere in the URL, so a query string containing ".mp4" also
            // counts. The MIME type is looked up from the URL's extension and passed with the VIEW
            // intent.
            if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1 || url.indexOf(".flv") != -1) {
                String mime = MimeTypeMap.getFileExtensionFromUrl(url);
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mime);
                startActivity(intent);
            } else if (url.indexOf(".zip") != -1) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
            } else {
                // Every other link is loaded in this same WebView.
                view.loadUrl(url);
            }
            // Returning true tells the WebView this method has handled every URL itself.
            return true;
        }

        /**
         * 页面开始加载
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.info("news is loading", url);
            showLoading();
        }

        /**
         * 页面加载结束
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.info("news load finish", url);
            hideLoading();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient();

    @Override
    protected void releaseResources() {
    }


    /**
     * The cast requires the image's drawable to be an AnimationDrawable. The start is posted so
     * that it runs after the visibility change has been queued on the view.
     */
    private void showLoading() {
        loadingBar.setVisibility(android.view.View.VISIBLE);
        final AnimationDrawable animation = (AnimationDrawable) loadingBar.getDrawable();
        loadingBar.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    private void hideLoading() {
        loadingBar.setVisibility(android.view.View.GONE);
        // This casts the same drawable as showLoading and stops it immediately, without a post.
        final AnimationDrawable animation = (AnimationDrawable) loadingBar.getDrawable();
        animation.stop();
    }
}
