/*
 * Opens a BannerActivity on a news page and feeds a forum link to its web view client. It then
 * expects the started activity to be WebDetailActivity, with that link as the url extra and a
 * fixed title extra.
 */
package com.obdera.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdera.chinaacc.phone.app.ui.BannerActivity;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the navigator ModelApplication installs, a forum link in a banner page opens the app's page screen. */
@RunWith(RobolectricTestRunner.class)
public class AppWebNavigatorTest {

	@Test
	public void aForumLinkInABannerPageOpensTheNativePageScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
				.putExtra("url", "http://m.edu-portal.example/news/spring-exams.html");
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		// banner.webView wraps the page. getView gives the Android WebView, whose shadow holds the
		// installed client.
		android.webkit.WebView page = (android.webkit.WebView) banner.webView.getView();
		String forum = "http://m.edu-portal.example/bbs/?act=list&fid=12";
		// A direct call stands for the page following the link. Its return value is not checked,
		// only the activity it starts.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, forum);

		// The application's shadow queues started intents, and this takes the next one from the
		// queue.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(forum, next.getStringExtra("url"));
		assertEquals("论坛", next.getStringExtra("title"));
	}
}
