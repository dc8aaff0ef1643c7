/*
 * Robolectric tests for the store's major list, with BackendServer started first. One test waits
 * for the fetched majors, reads the second major's row and checks the course screen a click on it
 * starts. The other recreates the screen and counts its fragments. Background work is posted to
 * the main looper, so the test advances it itself: it idles the looper in 50 ms steps, with a
 * short real sleep between steps, until the list fills or 400 rounds pass.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

/** The store's entry lists the majors from the server; picking one opens its courses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ChooseMajorTest {

	@Test
	public void aPickedMajorOpensItsCourses() throws Exception {
		BackendServer.ensureStarted();
		// the fetch runs after the screen's first look at the cached majors, as it does over a real network
		Handler main = new Handler(Looper.getMainLooper());
		// Every AsyncTask is posted to the main looper instead of running on a worker thread, so
		// it runs only when the looper is idled below.
		ShadowPausedAsyncTask.overrideExecutor(task -> main.post(task));
		ChooseMajorActivity store = Robolectric.buildActivity(ChooseMajorActivity.class).setup().get();
		ListView majors = (ListView) store.findViewById(android.R.id.list);
		// The adapter can still be null right after setup. The loop waits for at least 4 rows, for
		// at most 400 rounds (about 4 s of real sleep and 20 s of looper time), and the assert
		// below reports a timeout.
		for (int i = 0; i < 400 && (majors.getAdapter() == null || majors.getAdapter().getCount() < 4); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// the list's pull header, the two majors, its footer
		assertEquals(4, majors.getAdapter().getCount());
		// Row 2 is the second major because row 0 is the pull header; its major_name view carries
		// the name.
		TextView second = (TextView) majors.getAdapter().getView(2, null, majors).findViewById(R.id.major_name);
		assertEquals("Intermediate Accountant", second.getText().toString());

		// The click passes the adapter's own id for row 2, so the listener gets the same position
		// and id as a tap on that row.
		majors.performItemClick(second, 2, majors.getAdapter().getItemId(2));
		Intent courses = shadowOf(store).getNextStartedActivity();
		assertEquals(ShoppingActivity.class.getName(), courses.getComponent().getClassName());
		// The major travels as the Major_Id and Major_Name extras; -1 appears only if the extra is
		// missing.
		assertEquals(20, courses.getIntExtra("Major_Id", -1));
		assertEquals("Intermediate Accountant", courses.getStringExtra("Major_Name"));
	}

	@Test
	public void aRecreatedStoreShowsOneMajorList() {
		BackendServer.ensureStarted();
		// recreate() tears the screen down and builds it again. Flushing pending transactions
		// before counting makes a fragment added a second time show up as 2.
		ChooseMajorActivity store = Robolectric.buildActivity(ChooseMajorActivity.class).setup().recreate().get();
		store.getSupportFragmentManager().executePendingTransactions();
		assertEquals(1, store.getSupportFragmentManager().getFragments().size());
	}
}
