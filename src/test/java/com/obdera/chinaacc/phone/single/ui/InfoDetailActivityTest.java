/*
 * Robolectric tests for the news page. One opens the page for a news item with source 301 and
 * waits for the web view to receive HTML through loadDataWithBaseURL. It then checks both the body
 * text and that the image path got the site's address. The other calls the private static
 * replaceSingleQuotedImages directly on an image whose name has brackets, on a daemon thread
 * joined for ten seconds.
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.single.model.News;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.web.widget.X5ProgressWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** A news item's page: its content loads, with the site's address put before its images' paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class InfoDetailActivityTest {

	@Test
	public void theNewsPageLoads() throws Exception {
		BackendServer.ensureStarted();
		News news = new News();
		news.setTitle("Exam dates announced");
		news.setSource("301");
		// The News object goes in as the NEWS extra; its source, 301, selects the content and the
		// image news-301.jpg.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("NEWS", news);
		InfoDetailActivity activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
		X5ProgressWebView page = activity.findViewById(R.id.detail);
		// The X5 view's inner view is a platform WebView, so its shadow reports what was loaded.
		ShadowWebView shadow = shadowOf((android.webkit.WebView) page.webView.getView());
		// The loop polls until loadDataWithBaseURL has been called, for up to 400 rounds.
		for (int i = 0; i < 400 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		String html = shadow.getLastLoadDataWithBaseURL().data;
		// The image path is now absolute and in double quotes.
		assertTrue(html, html.contains("The spring exams start on 12 April.")
				&& html.contains("\"http://m.portal-one.example/images/news-301.jpg\""));
	}

	@Test
	public void anImageNamedWithBracketsGetsTheSiteAddress() throws Exception {
		final Method replace = InfoDetailActivity.class.getDeclaredMethod("replaceSingleQuotedImages", String.class, String.class);
		replace.setAccessible(true);
		final Object[] html = new Object[1];
		// on a thread of its own, so that a rewrite that never ends fails the test instead of hanging it
		Thread rewrite = new Thread(() -> {
			try {
				html[0] = replace.invoke(null, "<img src='/images/chart(1).jpg'>", "http://m.portal-one.example/");
			} catch (ReflectiveOperationException e) {
				html[0] = e;
			}
		});
		// A daemon thread does not keep the JVM alive if the rewrite never returns.
		rewrite.setDaemon(true);
		rewrite.start();
		// After 10 s, html[0] is still null or holds the exception, and the assert fails showing
		// that value.
		rewrite.join(10000);
		assertEquals("<img src=\"http://m.portal-one.example/images/chart(1).jpg\">", html[0]);
	}
}
