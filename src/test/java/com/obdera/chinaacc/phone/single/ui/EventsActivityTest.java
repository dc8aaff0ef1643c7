/*
 * Robolectric tests for the hot events list. The first waits for three events, clicks a running
 * one and checks the detail page's address, then clicks an expired one and expects no new screen.
 * It then refreshes until the first event's count has gone up by one. The second removes the
 * active network and checks that a retry hides the loading layer. The list's rows come through a
 * HeaderViewListAdapter, so row numbers include the header.
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.single.adapter.HeatEventAdapter;
import com.obdera.chinaacc.phone.single.model.LessonItem;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Hot events: the list loads, a running event opens its page and counts a read, an expired one stays shut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class EventsActivityTest {

	@Test
	public void eventsLoadAndOpen() throws Exception {
		BackendServer.ensureStarted();
		// the application (ModelApplication) sets the image loader up at the start
		if (!ImageLoader.getInstance().isInited()) {
			// The image loader is initialised only if it is not yet, so a second test in the same
			// JVM skips this.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		// created, not shown: the rows' colours are hidden strings in the code (Color.parseColor("")), so drawing them throws
		EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).create().get();
		ListView list = activity.findViewById(R.id.lv);
		// The wrapped count includes the header row, so more than 3 rows means the events have
		// arrived.
		for (int i = 0; i < 400 && !(list.getAdapter() != null && list.getAdapter().getCount() > 3); i++) {
			idle();
		}
		// The adapter is unwrapped to reach the HeatEventAdapter and its items list.
		HeatEventAdapter adapter = (HeatEventAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(3, adapter.getCount());
		LessonItem running = adapter.items.get(0);
		// getId() on the first item is the number the read check compares, so it is kept before
		// the click.
		int reads = running.getId();

		// the XListView's header is row 0, so the first event is row 1
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The running event's activityUrl extra is the page it opens.
		assertEquals("http://ads.app.example/home/spring-classes.html", opened.getStringExtra("activityUrl"));

		// Row 3 is the third event, an expired one, so no screen starts.
		list.performItemClick(null, 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the click counted a read of that event (by its id), so the list shows one more
		for (int i = 0; i < 400 && adapter.items.get(0).getId() == reads; i++) {
			// Every 20 rounds (about a second of looper time) the list is fetched again, since
			// only a fresh fetch shows the new count.
			if (i % 20 == 0) {
				activity.refreshEvents();
			}
			idle();
		}
		// The one click on the running event must raise its count by exactly one.
		assertEquals(reads + 1, adapter.items.get(0).getId());
	}

	@Test
	public void aRetryWithoutNetworkStopsLoading() {
		EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).create().get();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen see no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		// what the error view's retry runs
		activity.loadEvents();
		// With no network, the load ends at once with the progress layer hidden, instead of
		// waiting on a fetch.
		assertEquals(View.GONE, activity.findViewById(R.id.layerProgress).getVisibility());
	}

	private static void idle() throws InterruptedException {
		// Each round gives 50 ms of looper time and 10 ms of real sleep for work off the main
		// thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
