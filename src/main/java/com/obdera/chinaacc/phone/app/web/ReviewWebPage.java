/*
 * Shows a review-experience H5 page for the category item in a WebView, surrounded by a progress
 * bar and an offline panel. The constructor builds the views and configures the WebView but loads
 * nothing; loading starts when reload() calls loadPage. loadPage checks connectivity, then builds
 * a URL signed with an MD5 pkey and loads it. Every non-empty link the page navigates to opens
 * WebDetailActivity instead of loading in place. With a mounted SD card an app cache is set up
 * under the configured web cache path, and that path is deleted when the cache quota is reached.
 */
package com.obdera.chinaacc.phone.app.web;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.frame.util.StringUtil;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 功 能: 复习经验<BR>
 */
public class ReviewWebPage extends BaseIndicatorPage {

    private LinearLayout errorLayout;
    private TextView errorMessage;
    private TextView retryButton;
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * createView must run before initListeners, which dereferences webView; context, item,
     * inflater and rootView are inherited from BaseIndicatorPage.
     */
    public ReviewWebPage(Context context, CategoryItem item) {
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
    	// Indeterminate, so no progress numbers are drawn; the bar is only shown or hidden.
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
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(webViewClient);
		// The path is the external storage root, then the webcachepath property, then
		// /reviewexperience_temp; a missing property is concatenated as the text null.
		if (FileSpaceUtil.isSdCardMounted()) {

			String storageDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/";
			String cachePath = storageDirectory
					+ ConfigManager.getInstance().getProperties()
							.getProperty("webcachepath")
					+ "/reviewexperience_temp";
			settings.setAppCachePath(cachePath);
			settings.setAppCacheEnabled(true);
			// Limit in bytes, roughly 20.5 MB.
			settings.setAppCacheMaxSize(21474836L);
		}
		// Runs after the settings and WebViewClient are applied but before the WebChromeClient, so
		// a chrome client that a subclass sets here is replaced by the one below.
		onWebViewReady();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                
                // Any value below 100 keeps the page hidden behind the progress bar, so a partly
                // loaded page is never shown.
                if (progress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    showProgress(false);
                } else {
                    showProgress(true);
                    webView.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long quotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
				// 达到appCache上限时，删除缓存目录
				if (FileSpaceUtil.isSdCardMounted()) {

					// Rebuilds the same path as initListeners, and the two must stay in step for
					// the delete to reach the cache location.
					String storageDirectory = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/";
					String cachePath = storageDirectory
							+ ConfigManager.getInstance().getProperties()
									.getProperty("webcachepath")
							+ "/reviewexperience_temp";
					File file = new File(cachePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
        });
    }
	 
    /**
	 * 显示加载进度
	 */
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
     * Each call installs a new retry listener that replaces the previous one; retry runs loadPage,
     * which checks the network again.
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
        // When offline, nothing is requested.
        if (!NetworkUtil.isConnected(context)) {
            showErrorState();
            return;
        }
        // Hides an error panel left from an earlier offline attempt before loading.
        errorLayout.setVisibility(View.GONE);

        // buildUrl runs twice, so if the second changes between the calls, the logged URL can
        // differ in time and pkey from the one loaded.
        LogUtil.debug("request", "H5 - 链接" + buildUrl());
        webView.loadUrl(buildUrl());

    }

    /**
     * With no item the result is an empty string, which loadPage still passes to loadUrl.
     */
    private String buildUrl() {
        Properties prop = ConfigManager.getInstance().getProperties();
        String interfaceName = "/mobilewap/wap/version40/message/getReview.shtm";
        String courseapi = prop.getProperty("courseapi");
        String reviewExperienceUrl = courseapi + interfaceName;
        String url = "";
        if(item!=null){
            // hh is the 12-hour clock with no AM/PM marker, so 21:05:00 and 09:05:00 format alike;
            // the same string is both sent and signed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String time = sdf.format(new Date());
            String appVersion = AppInfo.getPackageInfo(context).versionName;

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("courseEduID", item.getCode());
            paramsMap.put("platformSource", "1");
            paramsMap.put("time", time);
            paramsMap.put("version", AppInfo.getPackageInfo(context).versionName);
            // 签名
            String privateKey = prop.getProperty("PERSONAL_KEY3");
            // Concatenates course code, the platformSource value 1, app version, time and private
            // key with no separators, in that fixed order; e.g. code c, version v, time t and key
            // k give c1vtk. Any change to these parameters must be mirrored here, and the key
            // itself is not sent.
            String pkeySource = item.getCode() + "1" + appVersion + time + privateKey;

            String pkey = Md5Util.md5Utf8(pkeySource);
            paramsMap.put("pkey", pkey);
            url = StringUtil.buildUrl(reviewExperienceUrl, paramsMap);
        }
        return url;

    }
    /** 重写WebViewClient */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true for every non-empty URL, so the WebView does not navigate itself and
            // keeps showing its first document.
            if (!TextUtils.isEmpty(url)) {
                openDetail(view,url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    };
    /**WebView基本设置完成后调用，供子类扩展*/
    public void onWebViewReady(){
    }
    public void openDetail(WebView view,String url){
        // Passes the page title as it stands at the moment of the click, plus a fixed share text.
        Intent intent=new Intent(context,WebDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",view.getTitle());
        intent.putExtra("shareContent","复习经验");
        context.startActivity(intent);
    }

}
