package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's CookieManager (com.tencent.smtt.sdk): hands on to
 * android.webkit.CookieManager, which the stand-in WebView uses.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();

    public static CookieManager getInstance() {
        return instance;
    }

    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }
}
