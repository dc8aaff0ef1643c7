package com.obdera.chinaacc.phone.find.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.frame.account.AccountTestApp;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The options of a question won by a shake. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ExamOptionsAdapterTest {

	@Test
	public void anOptionWithAPictureShowsWithoutWaitingForThePicture() throws Exception {
		// the picture's server holds the request until the option's row is shown (5 s at most)
		final ServerSocket pictures = new ServerSocket(0);
		pictures.setSoTimeout(10000);
		final CountDownLatch shown = new CountDownLatch(1);
		final boolean[] askedAfterShown = new boolean[1];
		Thread server = new Thread(() -> {
			try (ServerSocket closedAfter = pictures; Socket asked = pictures.accept()) {
				askedAfterShown[0] = shown.await(5, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
		});
		server.start();
		ExamPaper question = new ExamPaper();
		question.setAnswerItems(options("A", "debit", "B", "<img src=\"http://127.0.0.1:" + pictures.getLocalPort() + "/entry.png\"/>"));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ExamOptionsAdapter adapter = new ExamOptionsAdapter(screen, question);
		adapter.getView(1, null, new ListView(screen));
		shown.countDown();
		server.join();
		assertTrue("the option waited for its picture", askedAfterShown[0]);
	}

	private static List<AnswerItem> options(String... letterAndText) {
		List<AnswerItem> options = new ArrayList<AnswerItem>();
		for (int i = 0; i < letterAndText.length; i += 2) {
			AnswerItem option = new AnswerItem();
			option.setAnalysis(letterAndText[i]);
			option.setAnswer(letterAndText[i + 1]);
			options.add(option);
		}
		return options;
	}
}
