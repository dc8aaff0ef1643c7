/*
 * Drives ShakeActivity with synthetic accelerometer events and the local BackendServer. The first
 * test saves subject 101 for user 100001 and sends a weak move, checking that no result dialog
 * appears. It then shakes hard for up to four rounds, closing any other prize, until a question
 * prize arrives, and follows that question through answering and judging. The second test starts a
 * shake, finishes and destroys the activity, then checks that no dialog is showing once the reply
 * arrives. feed and settle pair real sleeps with looper advances, because the detector works on
 * the wall clock.
 */
package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shaking the phone on the shake screen: a weak move asks nothing; a shake wins a question that is answered and judged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ShakeActivityTest {

	@Test
	public void aShakeWinsAQuestionThatIsAnsweredAndJudged() throws Exception {
		BackendServer.ensureStarted();
		// The database is initialised before CourseDao saves the user's subject.
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		UserSession.saveCookie("student1");
		UserSession.setLoggedIn(true);
		Subject major = new Subject();
		major.setSubjectCode("10");
		Topic subject = new Topic();
		subject.setTopicId("101");
		subject.setChecked(true);
		CourseDao.saveUserSubject(major, subject, "100001");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registering an accelerometer lets getDefaultSensor in feed return it, and gives the
		// activity a sensor to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();

		feed(sensors, 0f, 0f, 9.8f);
		// Against the resting sample, only x and y change, by 0.5 and 0.2; the test expects no
		// dialog from this.
		feed(sensors, 0.5f, 0.2f, 9.8f);
		// settle(40) waits about one second of real time and looper time for any reply before
		// asserting that no dialog exists.
		settle(40);
		assertNull(shake.resultDialog);
		// each user's shakes go through the server's prizes in turn; a prize other than a question is closed
		for (int round = 0; round < 4 && (shake.shakeResult == null || shake.shakeResult.shakeCode != 1); round++) {
			if (shake.resultDialog != null) {
				shake.resultDialog.findViewById(R.id.cancle).performClick();
			}
			// Clearing resultDialog lets the wait below notice the next dialog instead of the one
			// just closed.
			shake.resultDialog = null;
			feed(sensors, 0f, 0f, 9.8f);
			// A jump of 60 on x and -60 on y from the resting sample is the shake each round
			// sends.
			feed(sensors, 60f, -60f, 9.8f);
			// Waits up to 200 settle rounds, about five seconds, for the reply's dialog.
			for (int i = 0; i < 200 && shake.resultDialog == null; i++) {
				settle(1);
			}
		}
		assertEquals(1, shake.shakeResult.shakeCode);
		// Confirming the question prize starts ShakeQuestionActivity, whose intent is then used to
		// build that screen.
		shake.resultDialog.findViewById(R.id.ok).performClick();
		Intent next = shadowOf(shake).getNextStartedActivity();
		assertEquals(ShakeQuestionActivity.class.getName(), next.getComponent().getClassName());

		ShakeQuestionActivity question = Robolectric.buildActivity(ShakeQuestionActivity.class, next).setup().get();
		ListView options = (ListView) question.findViewById(R.id.lvOptions);
		// The option list gets its adapter only after the question reply is applied, so the test
		// polls for it.
		for (int i = 0; i < 200 && options.getAdapter() == null; i++) {
			settle(1);
		}
		// the question of subject 101 (stubs/server/data/find.json) has three options; B is right
		options.performItemClick(null, 1, 1);
		question.findViewById(R.id.submit).performClick();
		TextView verdict = (TextView) question.findViewById(R.id.tv_isright);
		// The verdict text stays empty until the judging reply arrives, so an empty text means it
		// is still pending.
		for (int i = 0; i < 200 && verdict.getText().length() == 0; i++) {
			settle(1);
		}
		assertEquals("回答正确", verdict.getText().toString());
		assertEquals("B", ((TextView) question.findViewById(R.id.tv_right_answer)).getText().toString());
	}

	@Test
	public void aPrizeThatComesAfterTheScreenWasLeftShowsNoDialog() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("100001");
		UserSession.saveCookie("student1");
		UserSession.setLoggedIn(true);
		// The controller is kept so the test can drive pause, stop and destroy itself after the
		// request is out.
		ActivityController<ShakeActivity> screen = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeActivity shake = screen.get();
		// The ivShake click sets off the request whose late reply this test waits for.
		shake.findViewById(R.id.ivShake).performClick();
		// back before the prize comes
		shake.finish();
		screen.pause().stop().destroy();
		// The loop may end early if a dialog is created; the assertion accepts a created dialog as
		// long as it is not showing.
		for (int i = 0; i < 200 && shake.resultDialog == null; i++) {
			settle(1);
		}
		assertFalse(shake.resultDialog != null && shake.resultDialog.isShowing());
	}

	/**
	 * settle(4) spends about 100 ms, more than the 70 ms sampling gap, so each event is sampled
	 * rather than skipped.
	 */
	private static void feed(SensorManager sensors, float x, float y, float z) throws InterruptedException {
		// the detector samples at most every 70 ms of the wall clock
		settle(4);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	/**
	 * Each round sleeps 25 ms of real time and advances the looper by 25 ms, so settle(n) covers
	 * about n × 25 ms on both clocks.
	 */
	private static void settle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}
}
