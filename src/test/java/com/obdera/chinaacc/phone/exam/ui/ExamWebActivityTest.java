/*
 * Opens ExamWebActivity for a cware and reads back the URL its WebView last loaded through
 * Robolectric's WebView shadow, checking the subject id and the signature in it.
 */
package com.obdera.chinaacc.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.PaperScoreUploadTest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The computer-exam page of a class: logged in to the exam site for the class's subject. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaperScoreUploadTest.App.class)
public class ExamWebActivityTest {

	@Test
	public void theExamLoginCarriesAndSignsTheSubjectId() {
		Application app = RuntimeEnvironment.getApplication();
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100002");
		UserSession.setSubjectId("101");
		CwareInfo cware = new CwareInfo();
		cware.setCwareId("8001");
		cware.setProgress(35.0);
		ExamWebActivity activity = Robolectric.buildActivity(ExamWebActivity.class,
				new Intent(app, ExamWebActivity.class).putExtra("cware", cware)).setup().get();

		// The expected pkey is rebuilt from uid 100002, subject 101, the literal 1, the app's
		// versionName, the URL's own time parameter and the private key, joined in that order and
		// hashed with md5Utf8. Taking time from the URL keeps the check independent of the clock,
		// and any part changed or reordered gives a different hash.
		Uri url = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.exam_web_webview)).getLastLoadedUrl());
		assertEquals("101", url.getQueryParameter("eduSubjectID"));
		assertEquals(Md5Util.md5Utf8("100002" + "101" + "1" + AppInfo.getPackageInfo(app).versionName
				+ url.getQueryParameter("time") + AppPreferences.getInstance().getPrivateKey()), url.getQueryParameter("pkey"));
	}
}
