/*
 * Tests link routing in BannerActivity and X5ProgressWebView by calling their WebViewClient and
 * WebChromeClient directly through Robolectric's WebView shadow. setUp loads a site configuration
 * and installs a WebNavigator whose methods record what they were asked into this test's fields.
 * Each test reads those fields, and tearDown removes the static handler. shouldOverrideUrlLoading
 * returning true together with the last loaded URL tells apart a link handed to the navigator,
 * which leaves the URL unchanged, from one loaded in place.
 */
package com.obdera.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.ui.BannerActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.web.bridge.JavaScriptBridge;
import com.obdera.web.bridge.WebCallbackHolder;
import com.obdera.web.bridge.WebNavigator;
import com.obdera.web.model.WebPageInfo;
import com.obdera.web.widget.X5ProgressWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A banner opens its page in the X5 screen; a forum link in the page goes to the app's navigator
 * (the native screen) instead of loading in place, while another link loads in place; the page's
 * customer-service call opens the navigator's chat. A register link in a progress web view opens
 * the navigator's register screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class X5WebActivityTest {

	private static final String PAGE = "http://m.edu-portal.example/news/spring-exams.html";
	private static final String FORUM = "http://m.edu-portal.example/bbs/?act=list&fid=12";

	/**
	 * Set only by the navigator; JUnit builds a new instance for each test, so these fields start
	 * empty.
	 */
	private WebPageInfo opened;
	private boolean customerService;
	private boolean registered;

	@Before
	public void setUp() {
		// Loaded before any screen is built, so the web screens are created with this site's
		// settings.
		ConfigManager.getInstance().load(RuntimeEnvironment.getApplication(), "@site7.example.properties");
		WebCallbackHolder.setHandler(new WebNavigator() {
			// The page's customer-service call reaches the navigator through openHome, so this is
			// what the chat test checks.
			public void openHome(Context context) {
				customerService = true;
			}

			public void openPage(Context context, WebPageInfo pageInfo) {
				opened = pageInfo;
			}

			public void openLogin(Context context) {
			}

			public void openRegister(Context context) {
				registered = true;
			}
		});
	}

	@After
	public void tearDown() {
		// The handler is static, so it is cleared to keep this test's navigator and fields from
		// leaking into other tests.
		WebCallbackHolder.setHandler(null);
	}

	@Test
	public void bannerOpensItsPageAndForumLinkOpensTheNativeScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("url", PAGE);
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		// The X5 view wraps a platform WebView, reached through getView so Robolectric's WebView
		// shadow applies to it.
		android.webkit.WebView page = (android.webkit.WebView) banner.webView.getView();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		// The forum list link is claimed by the client and passed to the navigator instead of
		// loading.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, FORUM));
		assertEquals(FORUM, opened.getUrl());
		// The navigator gets a title chosen by the kind of forum link: one for the list URL and
		// another for the thread URL below.
		assertEquals("论坛", opened.getTitle());
		// The page stays where it was, showing the forum link was not loaded in place.
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		String post = "http://m.edu-portal.example/bbs/forum-12-345/thread-678.html";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, post));
		assertEquals(post, opened.getUrl());
		assertEquals("帖子详情", opened.getTitle());

		// Cleared so the assertNull below shows the next link did not reach the navigator.
		opened = null;
		String other = "http://m.edu-portal.example/news/other.html";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
		assertNull(opened);
		// The override still returns true, yet the page now shows the link, so the client loaded
		// it in the view itself.
		assertEquals(other, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void thePagesCustomerServiceCallOpensTheChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("url", PAGE);
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) banner.webView.getView();
		((JavaScriptBridge) shadowOf(page).getJavascriptInterface("JavaScriptInterface")).goToCustomerService();
		assertTrue(customerService);
	}

	@Test
	public void aForumLinkWithoutPageSuffixOpensTheNativeScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("url", PAGE);
		android.webkit.WebView page = (android.webkit.WebView) Robolectric.buildActivity(BannerActivity.class, intent).setup().get().webView.getView();
		// A forum path without a ".html" suffix is still routed to the navigator.
		String forum = "http://m.edu-portal.example/bbs/forum-12";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, forum));
		assertEquals(forum, opened.getUrl());
	}

	@Test
	public void thePagesTitleStaysInTheBarOnceThePageHasLoaded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("url", PAGE);
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) banner.webView.getView();
		// The title arrives before progress reaches 100, and finishing the load must not replace
		// it in the title bar.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Spring exams");
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("Spring exams", banner.titleBar.getText().toString());
	}

	@Test
	public void aRegisterLinkInAProgressWebViewOpensTheRegisterScreen() {
		X5ProgressWebView view = new X5ProgressWebView(Robolectric.buildActivity(Activity.class).setup().get());
		android.webkit.WebView page = (android.webkit.WebView) view.webView.getView();
		// A register link in a plain progress web view goes to openRegister, and the view loads
		// nothing.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.portal.example/m_member/member/register.shtm"));
		assertTrue(registered);
		assertNull(shadowOf(page).getLastLoadedUrl());
	}
}
