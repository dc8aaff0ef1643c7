/*
 * Runs the import screen against the backend test server, using two course packages written into
 * the import folder on external storage. It then checks the result dialog, the per-package rows,
 * the download records and the files unpacked into the lesson's download folder. Finally it opens
 * My downloads for the installed class and follows a tap through to the player intent.
 * writePackage, put and des build each zip the way the import expects: the video at the top level,
 * plus config, time points and handout under a folder named by the class id, with the last two
 * encrypted.
 */
package com.obdera.chinaacc.phone.course.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.ui.DownloadEndActivity;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

/**
 * Course packages in the import folder, as student1 (who bought subject 101, not 201): the package of
 * a bought class is checked with the backend and installed into its lesson's download folder, where My
 * downloads finds it to play; the other one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ActivationActivityTest {

	@Test
	public void aBoughtClassPackageIsInstalledAndAnotherIsRefused() throws Exception {
		// The ownership check and the import's other server calls go to this backend server.
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		// Closing the helper gives this test a fresh database instead of one left by an earlier
		// test.
		DbHelper.getInstance().close();
		// The import runs under this session uid.
		UserSession.setUid("100001");
		// Without a mounted state, the external storage paths used below would not count as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File importDir = new File(Environment.getExternalStorageDirectory(), "onlineschool/zip");
		importDir.mkdirs();
		// The first package carries class 7001, class ware 8001 and video 60001; the second
		// carries 7201, 8201 and 62001, which belong to a class the user did not buy.
		writePackage(new File(importDir, "bought.zip"), "7001", "8001", "60001");
		writePackage(new File(importDir, "other.zip"), "7201", "8201", "62001");

		ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		AlertDialog result = null;
		// The import finishes some time after setup, so the test polls. Each round idles the main
		// looper and then sleeps 25 ms, for up to 400 rounds or about ten seconds, until the
		// result dialog exists.
		for (int i = 0; i < 400 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			Thread.sleep(25);
		}
		// One package installed and one refused gives the counts 1 and 1.
		assertEquals("Import finished: 1 imported, 1 failed", shadowOf(result).getTitle().toString());

		ListView list = (ListView) activity.findViewById(R.id.activationList);
		assertEquals(2, list.getAdapter().getCount());
		String installed = activity.getString(R.string.import_success);
		String refused = activity.getString(R.string.import_not_buy);
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
			String info = ((TextView) row.findViewById(R.id.infoTextView)).getText().toString();
			// writePackage names class 7001 "Basic Accounting", so a row with that name must show
			// the success text and the other row must show the not-bought text.
			assertEquals(name.startsWith("Basic Accounting") ? installed : refused, info);
		}
		assertTrue(DownloadDao.isDownloaded("8001", "60001"));
		// The refused package leaves no download record at all, not just an unfinished one.
		assertFalse(DownloadDao.hasDownloadRecord("8201", "62001"));
		// unpacked into the lesson's download folder, as the downloader lays it out
		File lesson = new File(Environment.getExternalStorageDirectory(), "onlineschool/download/8001/60001");
		// The zip held timepoint.xml DES-encrypted and Base64-encoded, so finding plain
		// "<timepoint/>" shows that the import decoded it while unpacking.
		assertEquals("<timepoint/>", new String(Files.readAllBytes(new File(lesson, "timepoint.xml").toPath()),
				StandardCharsets.UTF_8));
		// The video was stored at the top level of the zip, but it ends up inside the lesson
		// folder.
		assertTrue(new File(lesson, "videofile.mp4").exists());
		// A package is removed from the import folder once it has been installed.
		assertFalse(new File(importDir, "bought.zip").exists());

		// My downloads lists the class's imported lesson; a tap finds its video and opens the player on that folder
		Intent downloaded = new Intent(activity, DownloadEndActivity.class).putExtra("cwareID", "8001").putExtra("cwid", "7001")
				.putExtra("subjectID", "101").putExtra("classTitle", "Lectures").putExtra("cwareurl", "http://127.0.0.1/media/cware/8001/");
		Activity mine = Robolectric.buildActivity(DownloadEndActivity.class, downloaded).setup().get();
		ListView lessons = (ListView) mine.findViewById(R.id.download_end_list);
		int row = -1;
		// The adapter also holds rows that are not lessons, so only Lesson items are considered;
		// row ends at the last Lesson found, or stays -1 if there is none.
		for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
			if (lessons.getAdapter().getItem(i) instanceof Lesson) {
				row = i;
			}
		}
		lessons.performItemClick(null, row, row);
		Intent play = shadowOf(mine).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// The player receives the whole list under "videos" and the chosen entry under "index", so
		// the played lesson is read out of that list.
		Lesson played = (Lesson) ((java.util.List<?>) play.getSerializableExtra("videos")).get(play.getIntExtra("index", -1));
		assertEquals("60001", played.getVideoId());
		// Both sides go through File.getPath so that separator differences do not decide the
		// comparison.
		assertEquals(lesson.getPath(), new File(played.getDownloadPath()).getPath());
	}

	/**
	 * Here the import path exists as a plain file instead of a folder, and the screen must come up
	 * with no packages listed.
	 */
	@Test
	public void anImportPathThatIsAFileListsNoPackages() throws Exception {
		DbHelper.init(RuntimeEnvironment.getApplication());
		DbHelper.getInstance().close();
		UserSession.setUid("100001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File importPath = new File(Environment.getExternalStorageDirectory(), "onlineschool/zip");
		// Anything left at the path by an earlier test is removed first, so that createNewFile
		// below can succeed.
		FileUtil.deleteFile(importPath.getPath());
		importPath.getParentFile().mkdirs();
		assertTrue(importPath.createNewFile());

		ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.activationList);
		// An adapter that was never set counts as zero rows, the same as an empty one.
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
		// Removed again so that later tests can create the import folder at this path.
		importPath.delete();
	}

	/** A package as the school hands it out: the lesson's video at the top, its config, time points and handout under the class id. */
	private static void writePackage(File zip, String cwid, String cwareId, String videoId) throws Exception {
		// The CwareName depends on the class: 7001 gets "Basic Accounting" and anything else gets
		// "Financial Management", which is how the first test tells the two rows apart. Both the
		// pathurl and the VideoUrl point into the class ware's media folder on the local host.
		String config = "<config><CwareID>" + cwareId + "</CwareID><cwid>" + cwid + "</cwid><CwareName>"
				+ ("7001".equals(cwid) ? "Basic Accounting" : "Financial Management") + "</CwareName><pathurl>http://127.0.0.1/media/cware/"
				+ cwareId + "/" + videoId + ".mp4</pathurl><VideoID>" + videoId + "</VideoID><VideoName>Lesson " + videoId
				+ "</VideoName><PlayType>0</PlayType><VideoUrl>http://127.0.0.1/media/cware/" + cwareId + "/video.mp4</VideoUrl></config>";
		// try-with-resources closes the zip stream, which writes the central directory; without it
		// the file would not be a readable zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			put(out, "videofile.mp4", "lesson video".getBytes(StandardCharsets.UTF_8));
			put(out, "videofile.key", "key".getBytes(StandardCharsets.UTF_8));
			// An explicit directory entry for the class id folder comes before the files placed
			// under it.
			out.putNextEntry(new ZipEntry(cwid + "/"));
			out.closeEntry();
			put(out, cwid + "/config.xml", config.getBytes(StandardCharsets.UTF_8));
			put(out, cwid + "/timepoint.xml", des("<timepoint/>"));
			put(out, cwid + "/paper.xml", des("<p>handout</p>"));
		}
	}

	/**
	 * Writes one complete entry: it opens the entry, copies every byte of data into it and closes
	 * it, so the next putNextEntry starts cleanly.
	 */
	private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		new ByteArrayInputStream(data).transferTo(out);
		out.closeEntry();
	}

	/** The packages' time points and handout are DES-encrypted with the key ZipActivateUtil reads them with. */
	private static byte[] des(String text) throws Exception {
		// DES in ECB mode with PKCS5 padding, so any text length is padded out to whole 8-byte
		// blocks.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(Arrays.copyOf("PLACEHOLDER_DES_KEY".getBytes(StandardCharsets.UTF_8), 8), "DES"));
		// The ciphertext is Base64-encoded, so the zip entry holds ASCII text rather than raw
		// cipher bytes.
		return Base64.getEncoder().encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
