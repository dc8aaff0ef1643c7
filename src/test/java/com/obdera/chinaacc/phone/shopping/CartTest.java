/*
 * Exercises the cart in two layers: CartManager keeps a guest's picks of imported courses on the
 * device, and ServerSyncCart syncs a user's cart through a CartSyncCallback. The nested Server
 * plays that callback: it merges local items into its own list, applies or refuses deletions, and
 * releases a latch in onSynced so sync() can block until the result is shown. Tests cover
 * persistence across new CartManager instances, the move of guest picks into a user's cart,
 * deletions the server refuses, and items added mid-sync.
 */
package com.obdera.chinaacc.phone.shopping;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obdera.chinaacc.phone.shopping.cart.CartSyncCallback;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.model.CourseEntry;
import com.obdera.chinaacc.phone.shopping.parser.ShoppingJsonParser;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.chinaacc.phone.shopping.util.CartManager;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// The subjects-and-courses URL for major 10 with an empty uid; importCourses stores the
		// reply under 10 so the cart can find those courses.
		String courses = ConfigManager.getInstance().getValue("courseapi")
				+ ConfigManager.getInstance().getValue("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID") + "?courseEduID=10&uid=";
		new ShoppingSyncHelper(context).importCourses(UrlFetcher.fetch(courses), 10);

		CartManager guest = new CartManager(context, null);
		guest.addToCart("1101");
		guest.addToCart("1102");
		// "9999" is not among the imported courses, so its status reads "" below.
		guest.addToCart("9999");

		// A new CartManager reads only what the previous one stored, standing in for an app
		// restart.
		CartManager restarted = new CartManager(context, null);
		assertEquals("N", restarted.getCourseStatus("1101"));
		assertEquals("N", restarted.getCourseStatus("1102"));
		assertEquals("", restarted.getCourseStatus("9999"));
		restarted.removeFromCart("1102");
		assertEquals("", new CartManager(context, null).getCourseStatus("1102"));

		// Building the user's cart takes the guest's remaining pick: only 1101 joins, at 300.0
		// from the imported data, and the guest cart no longer holds it.
		List<CourseItem> userCart = new ServerSyncCart(context, "100003").getItems();
		assertEquals(1, userCart.size());
		assertEquals("1101", userCart.get(0).getCourseId());
		assertEquals(300.0, userCart.get(0).getPrice(), 0.001);
		assertEquals("", new CartManager(context, null).getCourseStatus("1101"));
	}

	@Test
	public void aDeletionTheServerDidNotTakeStaysDeleted() throws Exception {
		ServerSyncCart cart = new ServerSyncCart(RuntimeEnvironment.getApplication(), "100003");
		Server server = new Server(cart);
		server.cart.add(course("1101"));
		// The server already holds 1101, so the first sync shows it.
		assertEquals(1, server.sync().size());

		cart.removeItem(course("1101"));
		// saveItems now returns false and keeps the server's list, yet the sync shows none, so the
		// local deletion stands.
		server.takesDeletions = false;
		assertEquals(0, server.sync().size());
		assertEquals(0, cart.getItems().size());
	}

	@Test
	public void aCourseAddedWhileTheCartSyncsStaysInIt() throws Exception {
		ServerSyncCart cart = new ServerSyncCart(RuntimeEnvironment.getApplication(), "100003");
		Server server = new Server(cart);
		server.cart.add(course("1101"));
		// Makes mergeItems add 1102 to the local cart mid-sync; both items must remain afterwards.
		server.addedMeanwhile = course("1102");
		server.sync();
		assertEquals(2, cart.getItems().size());
	}

	@Test
	public void aSelectedCourseWithoutAPriceIsReadAsFree() {
		// An empty coursePrice must parse to 0.0 rather than fail.
		List<CourseEntry> courses = ShoppingJsonParser.parseSelectedCourses("{\"code\":\"1\",\"dupFlag\":0,\"selectCourse\":"
				+ "[{\"courseid\":\"1101\",\"coursePrice\":\"\",\"selCourseTitle\":\"Basic Accounting\","
				+ "\"selEduSubjectName\":\"Basic Accounting\",\"courseEduName\":\"Accounting Certificate\"}]}");
		assertEquals(1, courses.size());
		assertEquals(0.0, courses.get(0).getPrice(), 0.001);
	}

	private static CourseItem course(String id) {
		CourseItem course = new CourseItem();
		course.setCourseId(id);
		course.setTitle("Course " + id);
		return course;
	}

	/** The server's side of a user's cart, as the cart screen's callback reaches it. */
	private static class Server implements CartSyncCallback {
		/**
		 * The server's own list; contains and removeAll compare items with CourseItem.equals,
		 * since course() makes new objects each call.
		 */
		final List<CourseItem> cart = new ArrayList<CourseItem>();
		final ServerSyncCart local;
		boolean takesDeletions = true;
		/** A course the user adds on the screen while the sync runs. */
		CourseItem addedMeanwhile;
		List<CourseItem> shown;
		CountDownLatch synced;

		Server(ServerSyncCart local) {
			this.local = local;
			// Registers as the local cart's listener, so syncToServer calls back into this object.
			local.setListener(this);
		}

		List<CourseItem> sync() throws InterruptedException {
			// A fresh latch per sync, counted down in onSynced.
			synced = new CountDownLatch(1);
			local.syncToServer();
			// Fails when onSynced is not called within 10 s.
			assertEquals(true, synced.await(10, TimeUnit.SECONDS));
			return shown;
		}

		@Override
		public List<? extends CourseItem> mergeItems(String key, List<CourseItem> items) {
			// Adds the pending course through the local cart once during the merge, then clears it
			// so later merges do not repeat it.
			if (addedMeanwhile != null) {
				local.addItem(addedMeanwhile);
				addedMeanwhile = null;
			}
			for (CourseItem item : items) {
				if (!cart.contains(item)) {
					cart.add(item);
				}
			}
			// A copy, so changes the local cart makes to the returned list leave the server's list
			// alone.
			return new ArrayList<CourseItem>(cart);
		}

		@Override
		public boolean saveItems(String key, List<CourseItem> items) {
			if (takesDeletions) {
				cart.removeAll(items);
			}
			// False tells the local cart the deletions were refused.
			return takesDeletions;
		}

		@Override
		public boolean saveItem(String key, CourseItem item) {
			return true;
		}

		@Override
		public void onSynced(List<CourseItem> items) {
			shown = items;
			synced.countDown();
		}

		@Override
		public void flush() {
		}
	}
}
