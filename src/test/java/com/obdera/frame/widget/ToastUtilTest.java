/*
 * Uses reflection to call each public ToastUtil method that takes a Context and one more argument.
 * After each call, it checks that the latest shadowed toast shows the given text, or the string of
 * the given resource id.
 */
package com.obdera.frame.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obdera.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Every name ToastUtil is called under shows the text or string resource it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilTest {

	@Test
	public void everyNameShowsTheGivenText() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int resId = AppResources.Strings.xlistview_footer_hint_normal;
		int shown = 0;
		// getDeclaredMethods skips inherited methods. Each match is invoked with a null receiver,
		// so a non-static match would throw instead of passing.
		for (Method m : ToastUtil.class.getDeclaredMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!Modifier.isPublic(m.getModifiers()) || p.length != 2 || p[0] != Context.class) {
				continue;
			}
			// Resetting first makes getTextOfLatestToast report only this method's toast.
			ShadowToast.reset();
			String expected;
			if (p[1] == int.class) {
				m.invoke(null, context, resId);
				expected = context.getString(resId);
			} else {
				// Each method gets its own text, so a method that shows another method's text
				// fails.
				expected = "text for " + m.getName();
				m.invoke(null, context, expected);
			}
			assertEquals(m.toString(), expected, ShadowToast.getTextOfLatestToast());
			shown++;
		}
		// At least 25 methods must match, so a filter that skips most of them cannot pass quietly.
		assertTrue("only " + shown + " methods", shown >= 25);
	}
}
