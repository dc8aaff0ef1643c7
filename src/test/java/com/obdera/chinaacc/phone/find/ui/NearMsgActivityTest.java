/*
 * Checks the "people nearby" praise screen against the local backend. The test stores one praise
 * row through NearMsgContentProvider for a new session uid, then opens NearMsgActivity and expects
 * its list to show exactly that row. It clicks the row's like button twice and expects two
 * different toasts, then taps the right bar button and expects an empty list. The like answers
 * asynchronously, so await keeps running the main looper until the toast it expects appears.
 */
package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.single.service.NearMsgContentProvider;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The praise messages of the people nearby: a stored one is listed, a like goes back once, clearing empties the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NearMsgActivityTest {

	@Test
	public void praiseIsListedAndAnswered() throws Exception {
		// The like click sends a request, and this local backend answers it.
		BackendServer.ensureStarted();
		// a numeric uid as the backend gives (the praise sent back names it as its sender), of its own on each run
		String uid = String.valueOf(800000000L + System.nanoTime() % 100000000L);
		// Set before the row is inserted and the activity is built; the row's my_uid below holds
		// the same value.
		UserSession.setUid(uid);
		// Registers the provider under this authority so that the resolver insert below reaches
		// it.
		Robolectric.setupContentProvider(NearMsgContentProvider.class, "com.obdera.chinaacc.phone.nearmsg");
		ContentValues praise = new ContentValues();
		praise.put("my_uid", uid);
		praise.put("her_uid", 100002L);
		praise.put("her_name", "student2");
		praise.put("her_icon", "");
		praise.put("type", 1);
		praise.put("date", System.currentTimeMillis());
		// The row goes in before the activity exists, so the activity's first load already sees
		// it.
		RuntimeEnvironment.getApplication().getContentResolver().insert(NearMsgContentProvider.contentUri, praise);

		// setup() takes the activity through create, start and resume, so the list is filled
		// before its count is read.
		NearMsgActivity activity = Robolectric.buildActivity(NearMsgActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.id_swipelistview);
		assertEquals(1, list.getAdapter().getCount());

		// With a null convertView the adapter builds a new row for position 0, and the clicks go
		// to that row's own button.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnZan).performClick();
		// The first like must succeed.
		await("成功");
		row.findViewById(R.id.btnZan).performClick();
		// A second like on the same row must be refused with a different message.
		await("已赞过");

		activity.findViewById(R.id.bar_right).performClick();
		// The count is read right after the click without idling the looper, so the clear has to
		// reach the adapter during the click itself.
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Runs up to 400 rounds. Each round advances the main looper by 50 ms of its own clock and
	 * sleeps 10 ms of real time, so the wait lasts about 4 s of real time before the final assert
	 * reports the latest toast.
	 */
	private static void await(String toast) throws InterruptedException {
		for (int i = 0; i < 400 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			// Runs tasks posted to the main thread, such as the callback that shows the toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Gives the background request thread real time to get the backend's answer.
			Thread.sleep(10);
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
