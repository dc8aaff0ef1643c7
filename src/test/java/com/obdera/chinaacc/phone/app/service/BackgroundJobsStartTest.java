package com.obdera.chinaacc.phone.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.personal.clock.PersonalClockService;
import com.obdera.frame.log.UpLoadLogService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own start (ModelApplication, then the splash) starts the background jobs' services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsStartTest {

	@Test
	public void theStartRunsTheSyncTheUploadsTheLogUploadAndTheStudyClock() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Set<String> started = new HashSet<String>();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			started.add(i.getComponent().getClassName());
		}
		for (Class<?> service : new Class<?>[] { SyncService.class, CdelDataService.class, UpLoadLogService.class,
				PersonalClockService.class }) {
			assertTrue(service.getSimpleName() + " not started: " + started, started.contains(service.getName()));
		}
	}
}
