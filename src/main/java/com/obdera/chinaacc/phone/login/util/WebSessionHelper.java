/*
 * Keeps the web pages' session in step with the app's login. It loads a login or logout page in a
 * newly created X5WebView and saves the cookies that page leaves for its URL. The base host is
 * chosen from BaseApplication.emailDomain each time a URL is built. Both methods do nothing when
 * context is null, stop the page from navigating further, and store the cookie string through
 * AppPreferences when the page finishes.
 */
package com.obdera.chinaacc.phone.login.util;

import android.content.Context;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.web.widget.X5WebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 与web webview 交互的 帮助类
 */
public class WebSessionHelper {
    private static String getBaseUrl() {
        return "@site-one.example".equals(BaseApplication.emailDomain) ? "http://m.site-one.example" :
                "@site-two.example".equals(BaseApplication.emailDomain) ? "http://m.site-two.example" :
                        "@site-three.example".equals(BaseApplication.emailDomain) ? "http://m.site-three.example" :
                                "@site-four.example".equals(BaseApplication.emailDomain) ? "http://m.site-four.example" :
                                        "@site-five.example".equals(BaseApplication.emailDomain) ? "http://m.site-five.example" :
                                                "@site-six.example".equals(BaseApplication.emailDomain) ? "http://m.site-six.example" :
                                                        "http://m.site-one.example";
    }


    /**
     * 登录web
     */
    public static void loginToWeb(Context context) {
        if (context != null) {
            X5WebView webView = new X5WebView(context);
            // The login URL carries the session cookie as username, plus the uid and sid, and sets
            // gotoURL to the same base host.
            String url = getBaseUrl() + "/m_member/member/loginDispose.shtm?username=" + UserSession.getCookie() + "&ssouid=" + UserSession.getUid() + "&sid=" + UserSession.getSid() + "&gotoURL=" + getBaseUrl();
            webView.setWebViewClient(new WebViewClient() {
                // Returning true blocks any navigation the page starts, so the WebView stays on
                // the requested URL.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                    // 不在页面内跳转
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    //进行cookie存储
                    String webCookies = CookieManager.getInstance().getCookie(url);
                    // The cookie string read for the finished URL can be null when no cookie is
                    // set, and it is saved as is.
                    AppPreferences.getInstance().setWebCookie(webCookies);
                }
            });
            try {
                // Exceptions thrown by loadUrl are only printed, so the caller is never told of
                // them.
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 退出web
     */
    public static void logoutWeb(Context context) {
        if (context != null) {
            X5WebView webView = new X5WebView(context);
            // Uses the same client setup as loginToWeb, so the cookies present after logout are
            // saved in the same way.
            String url = getBaseUrl() + "/m_member/mycenter/logout.shtm";
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                    // 不在页面内跳转
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    //进行cookie存储
                    String webCookies = CookieManager.getInstance().getCookie(url);
                    AppPreferences.getInstance().setWebCookie(webCookies);
                }
            });
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
