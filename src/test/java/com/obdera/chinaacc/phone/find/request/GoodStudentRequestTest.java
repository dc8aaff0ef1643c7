package com.obdera.chinaacc.phone.find.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The top students of a subject (what GoodStudentActivity lists), in their ranking's order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GoodStudentRequestTest {

	@Test
	public void theTopStudentsLoad() throws Exception {
		BackendServer.ensureStarted();
		final Message[] result = new Message[1];
		new GoodStudentRequest(new ScanCallback() {
			@Override
			public void handleResult(Message msg) {
				result[0] = Message.obtain(msg);
			}
		}).fetch(1, 2, "101");
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(0, result[0].arg1);
		@SuppressWarnings("unchecked")
		List<GoodStudent> students = (List<GoodStudent>) result[0].obj;
		assertEquals(2, students.size());
		assertEquals("student2", students.get(0).getUserName());
		assertEquals("1", students.get(0).getRowNum());
		assertEquals("student1", students.get(1).getUserName());
	}
}
