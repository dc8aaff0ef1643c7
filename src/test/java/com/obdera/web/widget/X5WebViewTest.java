/*
 * Reproduces a page's file input. The WebChromeClient of an X5WebView is asked to show a chooser,
 * with a callback that stores the uris it receives. onFileChosen then delivers the picker's
 * result, and the callback must receive exactly that one uri.
 */
package com.obdera.web.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient.FileChooserParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's file input: the file chosen in the picker (request code 0) reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest {

	@Test
	public void theChosenFileReachesThePage() {
		X5WebView view = new X5WebView(Robolectric.buildActivity(Activity.class).setup().get());
		android.webkit.WebView page = (android.webkit.WebView) view.getView();
		// A one-slot array lets the lambda hand its result out, because local variables captured
		// by a lambda must be effectively final.
		final Uri[][] got = new Uri[1][];
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> got[0] = uris, new FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		Uri file = Uri.parse("content://media/external/images/media/7");
		// RESULT_OK with the uri as the intent's data is the success path. The result is passed
		// straight to the view, as the hosting activity's result handling would pass it.
		view.onFileChosen(Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, got[0]);
	}
}
