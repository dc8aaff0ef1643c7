/*
 * Builds an ExamPaper whose second option text is an image tag from HeldPictureServer and renders
 * that option's row through ExamOptionsAdapter. It then asks the server, through askedAfterShown,
 * whether the row came back before the picture was requested.
 */
package com.obdera.chinaacc.phone.find.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obdera.chinaacc.phone.exam.HeldPictureServer;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.frame.account.AccountTestApp;

import java.util.ArrayList;
import java.util.List;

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
		HeldPictureServer pictures = new HeldPictureServer();
		ExamPaper question = new ExamPaper();
		// The first option carries plain text; only the second carries the picture tag, so only
		// its row depends on the server.
		question.setAnswerItems(options("A", "debit", "B", pictures.imageTag()));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ExamOptionsAdapter adapter = new ExamOptionsAdapter(screen, question);
		// Position 1 is option B, the one whose text is the image tag; the returned view itself is
		// not inspected.
		adapter.getView(1, null, new ListView(screen));
		assertTrue("the option waited for its picture", pictures.askedAfterShown());
	}

	/**
	 * Takes its arguments in pairs: the letter goes into setAnalysis and the text into setAnswer.
	 * For example, ("A", "debit", "B", tag) yields two AnswerItems, and an odd count throws
	 * ArrayIndexOutOfBoundsException when reading the missing pair's text.
	 */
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
