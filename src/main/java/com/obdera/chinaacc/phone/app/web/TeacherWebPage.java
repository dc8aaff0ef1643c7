/*
 * Shows the teacher-lecture H5 page for the category item and is built the same way as
 * ReviewWebPage. The constructor configures the WebView, reload() starts loadPage, an offline
 * check shows a retry panel, and every non-empty in-page link opens WebDetailActivity. It differs
 * in the URL: the endpoint path comes from the STAR_TEACHER property, the session user id is both
 * sent and signed, and the signing key comes from AppPreferences. No app cache is set up.
 */
package com.obdera.chinaacc.phone.app.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.frame.util.StringUtil;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 功 能: 名师讲堂<BR>
 */

public class TeacherWebPage extends BaseIndicatorPage {

    private LinearLayout errorLayout;
    private TextView errorMessage;
    private TextView retryButton;
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Order matters: createView assigns webView and the other views that initListeners and
     * loadPage use.
     */
    public TeacherWebPage(Context context, CategoryItem item) {
        this.context = context;
        this.item = item;
        inflater = LayoutInflater.from(context);
        rootView = createView();
        initViews();
        initData();
        initListeners();
    }
    @Override
    public View createView() {

    	View view =  View.inflate(context, R.layout.fragment_baseweb_layout, null);
    	progressBar = (ProgressBar)view.findViewById(R.id.web_progressBar);
    	progressBar.setIndeterminate(true);
    	errorLayout = (LinearLayout) view.findViewById(R.id.web_error_layout);
    	errorMessage=(TextView) view.findViewById(R.id.web_error_msg);
    	retryButton=(TextView) view.findViewById(R.id.web_error_retry);
    	webView = (WebView)view.findViewById(R.id.base_web_wenView);
        return view;
    }

    @Override
    public void reload() {
    	// Starts loading, which construction alone does not do.
    	loadPage();
    }

    @Override
    public void initViews() {
    	
    }
    @Override
    public void initData() {
        
    }

    @Override
    public void onClick(View view) {
        
    }

	@Override
	public void initListeners() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Pages are always fetched from the network, and unlike ReviewWebPage no app cache is set
        // up.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
		// Called before the WebChromeClient below is installed, so that client replaces any one a
		// subclass sets in this hook.
		onWebViewReady();
		
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                
                // Below 100 the page stays hidden behind the progress bar.
                if (progress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    showProgress(false);
                } else {
                    showProgress(true);
                    webView.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }
	 
    /** 显示加载进度 */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces any earlier retry listener; retry goes through loadPage and its network check.
     */
    private void showErrorState() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // 点击重试
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadPage();
            }
        });
    }
    private void loadPage() {
        // When offline, nothing is requested and the retry panel is shown.
        if (!NetworkUtil.isConnected(context)) {
            showErrorState();
            return;
        }
        errorLayout.setVisibility(View.GONE);
        // buildUrl runs twice, so the logged URL can differ in time and pkey from the one loaded.
        LogUtil.debug("request", "H5 - 链接" + buildUrl());
        webView.loadUrl(buildUrl());

    }

    private String buildUrl() {
        String url = "";
        Properties prop = ConfigManager.getInstance().getProperties();
        // A missing STAR_TEACHER or courseapi property is concatenated as the text null.
        String interfaceName = prop.getProperty("STAR_TEACHER");
        String courseapi = prop.getProperty("courseapi");
        String starteacherUrl = courseapi + interfaceName;
        // With no item an empty string is returned and then loaded.
        if(item!=null){
            // 12-hour hh with no AM/PM marker; the same string is both sent and signed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String time = sdf.format(new Date());
            String appVersion = AppInfo.getPackageInfo(context).versionName;

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("majorID", item.getCode());
            paramsMap.put("platformSource", "1");
            paramsMap.put("time", time);
            paramsMap.put("appVersion", AppInfo.getPackageInfo(context).versionName);
            // 签名
            String privateKey = AppPreferences.getInstance().getPrivateKey();
            // The order is user id, majorID, platformSource 1, app version, time and key, with no
            // separators; e.g. uid u, code m, version v, time t and key k give um1vtk. userID is
            // also sent below as a plain parameter.
            String pkeySource = UserSession.getUid() + item.getCode() + "1" + appVersion + time + privateKey;

            String pkey = Md5Util.md5Utf8(pkeySource);
            paramsMap.put("pkey", pkey);
            paramsMap.put("userID", UserSession.getUid());
            url = StringUtil.buildUrl(starteacherUrl, paramsMap);
        }
        return url;

    }
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every non-empty URL is handed to openDetail, and the WebView does not navigate.
            if (!TextUtils.isEmpty(url)) {
                openDetail(view,url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    };
    public void openDetail(WebView view,String url){
        // The title is fixed instead of taken from the page, unlike ReviewWebPage.
        Intent intent=new Intent(context,WebDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title","名师详情");
        intent.putExtra("shareContent","网校名师");

        context.startActivity(intent);
    }
    /**WebView基本设置完成后调用，供子类扩展*/
    public void onWebViewReady(){
    }
}
