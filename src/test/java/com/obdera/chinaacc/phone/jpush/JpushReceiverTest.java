/*
 * Follows one notification through the app's push handling. A broadcast in the push library's form
 * reaches the app's receiver, which writes it to the history behind JPushHistoryContentProvider
 * and raises the unread count that JpushUtils reports. MsgActivity lists it among the backend's
 * messages. Clicking its row starts MsgDetailActivity with the message and brings the count to
 * zero, and the detail shows the title and loads the alert into its WebView. A second test
 * rebuilds the message centre with recreate and checks that its list is still there.
 */
package com.obdera.chinaacc.phone.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.jpush.ui.MsgDetailActivity;
import com.obdera.res.Res;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push given to the app's receiver lands in the history as unread (the tab badge's count), shows
 * first in the message centre beside the server's messages, and opening it shows its detail and
 * clears the count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTestApplication.class)
public class JpushReceiverTest {

	@Test
	public void pushLandsInHistoryBadgeAndMessageCentreAndOpensItsDetail() throws Exception {
		BackendServer.ensureStarted();
		// the provider that an earlier test's app made stays in its static and would read that app's database
		new com.obdera.chinaacc.phone.course.ui.CourseTabTest().forgetPushHistory();
		// The provider is registered for this test's application before the broadcast, so the
		// receiver's history writes and the count queries go through it.
		Robolectric.setupContentProvider(JPushHistoryContentProvider.class);
		UserSession.setUid("100002");
		Application app = RuntimeEnvironment.getApplication();
		// The push is dated today in yyyy-MM-dd form.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONObject data = new JSONObject().put("pushID", "9100").put("pushDate", today).put("categoryName", "Exams");
		// The data object travels inside the extras as a JSON string, not as a nested object. Its
		// pushID 9100 is what the detail intent is checked for later.
		JSONObject extras = new JSONObject().put("action", "command_action_short").put("data", data.toString());
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Mock exam moved")
				.putExtra(JPushInterface.EXTRA_ALERT, "The mock exam moves to Friday.")
				.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString())
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m-1");
		app.sendBroadcast(push);
		// Idling the main looper lets the receiver handle the broadcast before the unread count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, JpushUtils.getNewAllMsgNum(app));

		MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(Res.Id.lv);
		// The adapter's count can include header and footer rows, which the assertion below
		// subtracts. The loop waits until at least three entries exist.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("3 rows: the push and the server's two messages for every user", 3,
				list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
		// Building the view at the first position after the headers gives the push's row. Its
		// unread marker must be visible.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Mock exam moved", ((TextView) row.findViewById(Res.Id.jpush_msg_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(Res.Id.jpush_msg_remind).getVisibility());

		// The click starts the detail screen from the application context, which is why the intent
		// is read from the application's shadow. It also marks the push read, so the count drops
		// from 1 to 0.
		row.findViewById(Res.Id.ll_msg_go).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("9100", ((PushMessage) opened.getSerializableExtra("push_info")).getPushId());
		assertEquals(0, JpushUtils.getNewAllMsgNum(app));

		MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, opened).setup().get();
		assertEquals("Mock exam moved", ((TextView) detail.findViewById(Res.Id.jpush_msg_title)).getText().toString());
		WebView body = (WebView) detail.findViewById(Res.Id.detail_view);
		// The shadow records the last loadDataWithBaseURL call, which shows that the alert text
		// reached the WebView.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("moves to Friday"));
	}

	/** The system makes the message centre again (a turned screen): its restored list page comes back. */
	@Test
	public void theMessageCentreIsMadeAgainWithItsListPage() {
		UserSession.setUid("100002");
		// recreate destroys the set-up activity and builds it again from its saved state, as a
		// screen rotation does.
		MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().recreate().get();
		assertNotNull(centre.findViewById(Res.Id.lv));
	}
}
