/*
 * Checks the data behind the Find tab. DiscoverImageRequest.fetch hands its result to a
 * ScanCallback as a Message. The test idles the main looper until that message arrives, then
 * expects what 0 and a one-banner list in obj. ClassroomSdk.getCourseList is called directly with
 * "appkey" and "1.0", and its grid must be enabled with two items.
 */
package com.obdera.chinaacc.phone.find.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.chinaacc.phone.find.model.DiscoverImage;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.classroom.listen.CourseList;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** What the Find tab shows: its banners (type 2) and the grid of the classroom's functions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class FindDataTest {

	@Test
	public void theBannersAndTheGridLoad() throws Exception {
		BackendServer.ensureStarted();
		// A one-slot array lets the anonymous callback store the message into a local variable.
		final Message[] result = new Message[1];
		new DiscoverImageRequest(RuntimeEnvironment.getApplication(), new ScanCallback() {
			@Override
			public void handleResult(Message msg) {
				// Copies the message so that its fields stay as delivered after the callback
				// returns.
				result[0] = Message.obtain(msg);
			}
		}).fetch();
		// Waits up to 400 passes, each 50 ms of looper time plus a 10 ms sleep, until the callback
		// has run.
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(0, result[0].what);
		@SuppressWarnings("unchecked")
		List<DiscoverImage> banners = (List<DiscoverImage>) result[0].obj;
		assertEquals(1, banners.size());
		assertEquals("http://ads.app.example/home/spring-classes.html", banners.get(0).getLinkUrl());

		// Called on the test thread, and its value is used directly with no looper idling.
		CourseList grid = ClassroomSdk.getInstance().getCourseList("appkey", "1.0");
		assertEquals(true, grid.enabled);
		assertEquals(2, grid.items.size());
		assertEquals("Mobile class", grid.items.get(0).courseName);
		// As asserted, the item's startTime carries the link and its endTime carries the caption.
		assertEquals("http://ads.app.example/home/spring-classes.html", grid.items.get(0).startTime);
		assertEquals("Lessons on the way", grid.items.get(0).endTime);
	}
}
