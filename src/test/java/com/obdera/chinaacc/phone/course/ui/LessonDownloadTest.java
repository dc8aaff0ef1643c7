package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.request.DownloadCallback;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.account.AccountTestApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** A bought lesson downloads to the SD card's download folder, is paused and resumed, listed as downloaded and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LessonDownloadTest {

	@Test
	public void aLessonDownloadsPausesResumesAndIsDeleted() throws Exception {
		Context app = CourseTabTest.lessonDevice();
		CourseTabTest.signIn();
		UserSession.setSubjectId("101");
		UserSession.setBought(true);
		// the class's lesson list, as the chapter screen keeps it
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent chapters = new Intent(app, ChapterActivity.class).putExtra("cware_extra", cware);
		assertTrue(CourseTabTest.waitForText(Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get(), "2.1 Double entry"));

		// the lesson's download, as the chapter list's download button starts it
		String folder = DownloadHelper.checkDownloadPath(app);
		assertTrue(folder, folder.startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
		Lesson lesson = new Lesson();
		lesson.setCwareId("8001");
		lesson.setVideoId("60001");
		lesson.setIndex(new DownloadIndex("8001", "60001"));
		lesson.setFileName("60001.mp4");
		lesson.setUrl("http://mobile.coursehost.example/video/8001/60001.mp4?sid=" + UserSession.getSid());
		String path = folder + File.separator + "8001" + File.separator + "60001";
		DownloadDao.insertDownload("8001", "60001", 0, UserSession.getUid(), path, "0");
		lesson.setPath(path);
		DownloadController downloads = new DownloadController(app, 2, SplashActivity.class, new DownloadCallback(app));
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		downloads.addTask(lesson);
		assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// paused before it ran: off the queue; resumed: queued again
		downloads.pauseTask(lesson);
		assertEquals(4, lesson.getState());
		assertFalse(downloads.getIndexList().contains(lesson.getIndex()));
		downloads.addTask(lesson);
		assertTrue(downloads.getIndexList().contains(lesson.getIndex()));

		Robolectric.buildService(DownloadService.class).create();
		for (int i = 0; i < 600 && !DownloadDao.isDownloaded("8001", "60001"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(DownloadDao.isDownloaded("8001", "60001"));
		assertTrue(new File(path, "videofile.mp4").isFile());

		// listed under downloaded, then deleted there
		Intent downloaded = new Intent(app, DownloadEndActivity.class).putExtra("cwareID", "8001").putExtra("cwid", "7001")
				.putExtra("subjectID", "101").putExtra("classTitle", "Lectures").putExtra("cwareurl", "http://127.0.0.1/media/cware/8001/");
		Activity list = Robolectric.buildActivity(DownloadEndActivity.class, downloaded).setup().get();
		assertTrue(CourseTabTest.waitForText(list, "1.1 The accounting cycle"));
		list.findViewById(R.id.bar_right).performClick();
		list.findViewById(R.id.all_button).performClick();
		list.findViewById(R.id.delete_button).performClick();
		for (int i = 0; i < 200 && (DownloadDao.existsDownload("8001", "60001") || new File(path).exists()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(DownloadDao.existsDownload("8001", "60001"));
		assertFalse(new File(path).exists());
	}
}
