package com.obdera.chinaacc.phone.shopping;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.f.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.chinaacc.phone.shopping.util.CartManager;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.ConfigManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The store's cart: courses of a major picked as a guest stay after a restart and go with the user at login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CartTest {

	@Test
	public void pickedCoursesStayAfterARestartAndJoinTheUsersCart() {
		BackendServer.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		// The courses of major 10 with an empty uid. They are imported before the cart is used, so
		// the cart knows 1101 and 1102.
		String courses = ConfigManager.getInstance().getValue("courseapi")
				+ ConfigManager.getInstance().getValue("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID") + "?courseEduID=10&uid=";
		new ShoppingSyncHelper(context).importCourses(UrlFetcher.fetch(courses), 10);

		// No user: the guest cart.
		CartManager guest = new CartManager(context, null);
		guest.addToCart("1101");
		guest.addToCart("1102");
		guest.addToCart("9999");

		// A new CartManager reads only what was stored, as after a restart.
		CartManager restarted = new CartManager(context, null);
		assertEquals("N", restarted.getCourseStatus("1101"));
		assertEquals("N", restarted.getCourseStatus("1102"));
		// 9999 is not among the imported courses, so adding it left no entry.
		assertEquals("", restarted.getCourseStatus("9999"));
		restarted.removeFromCart("1102");
		// A removal is stored as well.
		assertEquals("", new CartManager(context, null).getCourseStatus("1102"));

		// Opening user 100003's cart takes over the guest cart: only 1101 is left, priced 300.0
		// from the imported data, and the guest cart no longer holds it.
		List<CourseItem> userCart = new ServerSyncCart(context, "100003").getItems();
		assertEquals(1, userCart.size());
		assertEquals("1101", userCart.get(0).getCourseId());
		assertEquals(300.0, userCart.get(0).getPrice(), 0.001);
		assertEquals("", new CartManager(context, null).getCourseStatus("1101"));
	}
}
