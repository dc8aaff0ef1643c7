/*
 * Loads every link the web view follows in that same view and copies the cookie string of
 * course-site URLs into Global.JSESSIONID. syncCookie does the reverse: it clears session cookies
 * and writes a given cookie for a URL into the shared store.
 */
package com.obdera.webcast.adapter;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.webcast.consts.Global;

public class WebViewClientEx extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true below tells WebView the client has handled this navigation itself.
		view.loadUrl(url);
		
		/*获取需要使用的 cookie. */     
		String cookie = CookieManager.getInstance().getCookie(url);
		
		// Plain substring match, so the text may appear anywhere in the URL, including its path or
		// query.
		if (url.indexOf("m.livecourse.example") != -1) {
			Global.JSESSIONID = cookie;
		}
		return true;
	}
	
	public static void syncCookie(Context context, String url, String cookie) {
		// createInstance has to run before the getInstance().sync() call at the end.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
	}

}
