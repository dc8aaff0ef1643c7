/*
 * Dispatches an update push and follows it through two steps. The started-activity intent is taken
 * from the shadow application and used to build the dialog activity. A click on its download view
 * must then start the download service with the message's url and title as extras.
 */
package com.obdera.frame.jpush.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdera.AppResources;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.jpush.update.UpdateDownAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An update message asks first; Download hands the package's address to the download service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDispatcherTest {

	@Test
	public void updateMessageAsksThenDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		PushMessage message = new PushMessage();
		// This action string selects the update path in dispatch.
		message.setAction("command_action_update");
		message.setPushTitle("Version 1.1");
		message.setMsg("A new version is out.");
		message.setUrl("http://manage.mobile.example/download/app-1.1.apk");
		PushDispatcher.dispatch(app, message);

		// Robolectric records started activities instead of running them, so the test builds the
		// dialog itself from the captured intent.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(DownLoadDailog.class.getName(), ask.getComponent().getClassName());
		DownLoadDailog dialog = Robolectric.buildActivity(DownLoadDailog.class, ask).setup().get();
		// performClick runs the click listener at once, so the service start is already recorded
		// for the next line.
		dialog.findViewById(AppResources.Id.activity_dailog_download).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDownAppService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://manage.mobile.example/download/app-1.1.apk", download.getStringExtra("url"));
		assertEquals("Version 1.1", download.getStringExtra("title"));
	}
}
