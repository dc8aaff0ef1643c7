/*
 * Robolectric tests that follow a course from the subject-and-course store into the cart screen
 * and on to the order. The first test buys a course, opens the cart from the store's right button
 * and waits for the voucher price. It then deletes the row through the confirm dialog and asks the
 * server's cart directly to see it emptied. The second test puts a course in user 100003's cart
 * through ServerSyncCart, opens the cart and checks the voucher list the order screen receives.
 * Both advance the main looper through idle(): 50 ms of looper time and 10 ms of real sleep per
 * round, up to 400 rounds.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.widget.EListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * A major's courses come from the store; one put in the cart shows on the cart button and in the cart, priced with
 * its voucher; deleted there, it leaves the server's cart too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StoreCartTest {

	@Test
	public void aCourseOfTheStoreGoesIntoTheCartWithItsVoucher() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("100002");
		UserSession.setLoggedIn(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseSubjectAndCourseActivity.class)
				.putExtra("Major_Id", 10).putExtra("Major_Name", "Accounting Certificate");
		ChooseSubjectAndCourseActivity store = Robolectric.buildActivity(ChooseSubjectAndCourseActivity.class, intent).setup().get();
		EListView courses = (EListView) store.findViewById(R.id.exlv);
		for (int i = 0; i < 400 && courses.getExpandableListAdapter() == null; i++) {
			idle();
		}
		ExpandableListAdapter adapter = courses.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Tapping the first course's buy button, then idling once, lets the update reach
		// numTextView, which then counts one course.
		adapter.getChildView(0, 0, false, null, courses).findViewById(R.id.bug_it).performClick();
		idle();
		assertEquals("1", ((TextView) store.findViewById(R.id.numTextView)).getText().toString());

		store.findViewById(R.id.rightButton).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		// The store's right button started an intent; building HasSelectedActivity from it carries
		// over that intent's extras.
		HasSelectedActivity cart = Robolectric.buildActivity(HasSelectedActivity.class, next).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.class_list);
		// The list can fill before the price does, so the wait also needs the suggested price to
		// read 250.0.
		for (int i = 0; i < 400 && (list.getAdapter() == null || !"250.0".equals(price(cart))); i++) {
			idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		// The row title joins the course name and the major name with a double dash.
		assertEquals("Basic Accounting——Accounting Certificate",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.major_topic_name)).getText().toString());
		assertEquals("250.0", price(cart));

		// The long-click listener is called directly with row 0's view; it opens an ExitDialog
		// whose exitView confirms the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		((ExitDialog) ShadowDialog.getLatestDialog()).getContentView().exitView.performClick();
		// The deletion takes effect asynchronously, so the loop waits until the adapter has no
		// rows.
		for (int i = 0; i < 400 && list.getAdapter().getCount() > 0; i++) {
			idle();
		}
		assertEquals(0, list.getAdapter().getCount());
		// The server's cart is fetched straight through UrlFetcher for the same uid, so an empty
		// selectCourse array shows the deletion reached the server and not only the screen.
		String serverCart = UrlFetcher.fetch(ShoppingApi.syncSelectCourse(UserSession.getUid(), "", cart));
		assertEquals(0, new JSONObject(serverCart).getJSONArray("selectCourse").length());
	}

	@Test
	public void theOrderGetsTheCartsVoucher() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("100003");
		UserSession.setLoggedIn(true);
		CourseItem course = new CourseItem();
		course.setCourseId("1101");
		course.setTitle("Basic Accounting");
		// The course is added on the server side before the cart screen opens, so the screen finds
		// it when it first loads.
		new ServerSyncCart(RuntimeEnvironment.getApplication(), "100003").addItem(course);
		HasSelectedActivity cart = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		for (int i = 0; i < 400 && !"250.0".equals(price(cart)); i++) {
			idle();
		}
		// bar_right sends the cart on to the order page.
		cart.findViewById(R.id.bar_right).performClick();
		// the guard keeps this test's clock time, which the next test's clock starts below
		RapidClickGuard.lastClickTime = 0;
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderWebActivity.class.getName(), order.getComponent().getClassName());
		// voucherData is a serializable list inside the cartData bundle; its one entry is the
		// voucher of the cart's one course.
		assertEquals(1, ((java.util.List<?>) order.getBundleExtra("cartData").getSerializable("voucherData")).size());
	}

	/**
	 * The price read is the one inside the suggested view, not any other price view on the screen.
	 */
	private static String price(HasSelectedActivity cart) {
		return ((TextView) cart.findViewById(R.id.suggested).findViewById(R.id.price)).getText().toString();
	}

	/**
	 * One round of waiting, shared by both tests.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
