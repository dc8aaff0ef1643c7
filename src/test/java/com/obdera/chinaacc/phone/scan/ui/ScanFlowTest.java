package com.obdera.chinaacc.phone.scan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.account.AccountTestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The code of a book page, scanned from an image, opens the page's questions; a question opens with its analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aScannedBookCodeOpensItsQuestionWithTheAnalysis() throws Exception {
		Activity result = scan("http://book.example/scan?c=b7f3c2d1_12");
		assertEquals("扫描识别", ((TextView) result.findViewById(R.id.titlebarTextView)).getText().toString());
		ListView questions = (ListView) result.findViewById(R.id.scan_question_listView);
		assertEquals(1, questions.getAdapter().getCount());

		UserSession.setLoggedIn(true);
		questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(ScanQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity question = Robolectric.buildActivity(ScanQuestionDetailActivity.class, detail).setup().get();
		TextView answerCount = (TextView) question.findViewById(R.id.respond_count_txt);
		for (int i = 0; i < 400 && answerCount.getText().length() == 0; i++) {
			idle();
		}
		assertEquals(true, answerCount.getText().toString().contains("120"));
	}

	@Test
	public void aCodeTheServerDoesNotKnowShowsNothingFound() throws Exception {
		Activity result = scan("http://book.example/scan?c=00000000_1");
		assertEquals(View.VISIBLE, result.findViewById(R.id.scan_no_data_container).getVisibility());
		assertEquals("查询结果", ((TextView) result.findViewById(R.id.titlebarTextView)).getText().toString());
	}

	/** Scans an image of the code and follows the screens to the scan's result. */
	private Activity scan(String code) throws Exception {
		BackendServer.ensureStarted();
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File file = folder.newFile("code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity scanner = Robolectric.buildActivity(ScanMainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		idle();
		Intent loading = shadowOf(scanner).getNextStartedActivity();
		Activity loader = Robolectric.buildActivity(ScanLoadingActivity.class, loading).setup().get();
		Intent result = null;
		for (int i = 0; i < 400 && result == null; i++) {
			idle();
			result = shadowOf(loader).getNextStartedActivity();
		}
		return Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
