/*
 * Drives the nearby-people screens against the local BackendServer with a faked GPS fix, and
 * separately checks row recycling in NearbyUserAdapter. The first test logs in as a fresh sender,
 * waits for user 100002 to appear in the grid, opens that person's page, praises them and waits
 * for the success toast. It then switches the session to 100002, waits for the message dot, opens
 * the messages screen from the popup menu and finds the praise by sender id. Every wait is a
 * bounded poll that advances the main looper and also sleeps, so replies arriving on real threads
 * get time to land.
 */
package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.acc.classroom.sdk.gson.GsonInteractItem;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.Screens;
import com.obdera.chinaacc.phone.single.adapter.NearbyUserAdapter;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The people near the phone's position are listed with their distance; a person's page takes praise, which the person finds in the messages nearby. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NearbyUserActivityTest {

	@Test
	public void aPersonNearbyIsPraisedAndFindsItInTheMessagesNearby() throws Exception {
		BackendServer.ensureStarted();
		// a sender of its own on each run, as the backend keeps the praise sent for the run
		String sender = String.valueOf(700000000L + System.nanoTime() % 100000000L);
		UserSession.setUid(sender);
		UserSession.setLoggedIn(true);
		UserSession.saveCookie("walker");
		NearbyUserActivity nearby = openNearby();
		GridView people = grid(nearby.getWindow().getDecorView());
		// The poll runs at most 400 rounds of at least 10 ms of real time each, and stops as soon
		// as user 100002 has a row.
		for (int i = 0; i < 400 && row(people.getAdapter(), "100002") < 0; i++) {
			idle();
		}
		// student2, whose place the backend keeps nearby, at a distance in metres
		int row = row(people.getAdapter(), "100002");
		// The distance must be digits only, with no unit or decimal point.
		assertTrue(((Topic) people.getAdapter().getItem(row)).getDistance().matches("\\d+"));

		// performItemClick needs a row view, so one is built with no recycled view.
		people.performItemClick(people.getAdapter().getView(row, null, people), row, row);
		Intent page = shadowOf(nearby).getNextStartedActivity();
		// The activity is built from the started intent so it receives whatever extras the grid
		// click put in it.
		NearUserInfoActivity person = Robolectric.buildActivity(NearUserInfoActivity.class, page).setup().get();
		draw(person);
		assertEquals("个人主页", ((TextView) person.findViewById(R.id.bar_title)).getText().toString());
		assertEquals("student2", ((TextView) person.findViewById(R.id.tv_student_nickname)).getText().toString());
		person.findViewById(R.id.btnZan).performClick();
		// Polls until the latest toast reads 成功 or the 400 rounds run out; the assertion below
		// then reports which.
		for (int i = 0; i < 400 && !"成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		// student2's nearby screen finds the praise and its menu opens the messages nearby, which list it
		UserSession.setUid("100002");
		// From here on, requests go out with student2's uid and cookie, so the second nearby
		// screen belongs to the praised user.
		UserSession.saveCookie("student2");
		NearbyUserActivity theirs = openNearby();
		View point = theirs.findViewById(R.id.nearby_msg_point);
		// The message dot turns VISIBLE once the backend reply reporting the praise has been
		// applied, so the test polls for it.
		for (int i = 0; i < 400 && point.getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		assertEquals(View.VISIBLE, point.getVisibility());
		theirs.findViewById(R.id.bar_right).performClick();
		// The bar's right button opens a PopupWindow, and the message row is clicked inside that
		// window's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_msg).performClick();
		NearMsgActivity messages = Robolectric.buildActivity(NearMsgActivity.class,
				shadowOf(theirs).getNextStartedActivity()).setup().get();
		draw(messages);
		ListAdapter list = ((ListView) messages.findViewById(R.id.id_swipelistview)).getAdapter();
		GsonInteractItem praise = null;
		// The whole list is searched for the entry whose praiseUserID equals this run's sender. If
		// none matches, praise stays null and the check below fails with a NullPointerException.
		for (int i = 0; i < list.getCount(); i++) {
			if (((GsonInteractItem) list.getItem(i)).praiseUserID == Long.parseLong(sender)) {
				praise = (GsonInteractItem) list.getItem(i);
			}
		}
		assertEquals("walker", praise.username);
		// The praise entry is expected to carry actiontype 1.
		assertEquals(1, praise.actiontype);
	}

	@Test
	public void aRecycledRowShowsTheSexIconAsAFreshRowDoes() {
		// The first row has the link "男" and the second an empty link, so the two rows differ in
		// the sex icon.
		Topic known = new Topic();
		known.setLink("男");
		Topic blank = new Topic();
		blank.setLink("");
		NearbyUserAdapter adapter = new NearbyUserAdapter(Arrays.asList(known, blank), RuntimeEnvironment.getApplication());
		int fresh = adapter.getView(1, null, null).findViewById(R.id.im_find_sex).getVisibility();
		// The view built for row 0 is passed back as the recycled view for row 1. The sex icon's
		// visibility must then match a freshly inflated row 1, so state left over from row 0 must
		// not show through.
		View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(fresh, recycled.findViewById(R.id.im_find_sex).getVisibility());
	}

	/** The nearby screen, on a phone whose last known place is 39.90, 116.40. */
	private static NearbyUserActivity openNearby() {
		// GPS is enabled and its last known location set before the activity is built, so the fix
		// is already in place when the activity's setup runs.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		return Robolectric.buildActivity(NearbyUserActivity.class).setup().get();
	}

	/** Lays out and draws the screen, as the phone shows it. */
	static void draw(Activity screen) {
		// One idle pass runs pending main-thread work before Screens.draw lays out and draws the
		// decor view.
		idleOnce();
		Screens.draw(screen.getWindow().getDecorView());
	}

	private static void idleOnce() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the looper clock by 50 ms and also sleeps 10 ms of real time, so both posted tasks
	 * and background threads make progress.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}

	private static int row(ListAdapter adapter, String uid) {
		// The null check covers polls that run before the grid has an adapter; when no Topic has
		// the uid, the method returns -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Topic && uid.equals(((Topic) adapter.getItem(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Searches the view tree depth-first and returns the first GridView found, or null if the tree
	 * has none.
	 */
	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView found = grid(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
