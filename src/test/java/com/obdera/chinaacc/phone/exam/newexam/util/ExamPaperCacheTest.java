/*
 * Saves the progress of two papers through ExamUtils under the same user, subject and practice
 * centre, then loads the first paper's progress back. The check is that the second save did not
 * overwrite the first. The user and subject are taken from AppPreferences keys set before the
 * saves, after the site configuration and UserPrefs are set up.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The progress of a paper left half done, kept per user and subject so that it can be resumed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamPaperCacheTest {

	@Test
	public void savingOnePapersProgressKeepsAnotherPapersOfTheSameSubject() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The site configuration is loaded before UserPrefs.init and before any ExamUtils call.
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100005");
		AppPreferences.getInstance().setStringValue("extra-subject_id", "101");
		PaperInfo center = new PaperInfo();
		center.setYear("Accounting practice bank");
		center.setSubjectName("301");
		center.setStatus("5101");

		// Three answers for the first paper and five for the second. Loading Paper 1 must give 3;
		// a result of 5 would mean the records shared one slot.
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 1", "4401", 401), record(3));
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 2", "4402", 402), record(5));

		ExamRecord first = ExamUtils.loadExamPaperCache(app, paper("Paper 1", "4401", 401), center);
		assertNotNull(first);
		assertEquals(3, first.getAnsweredCount());
	}

	/**
	 * The name, view id and paper id are what distinguish the two papers here, set through these
	 * setters as given.
	 */
	private static QuestionDetail paper(String name, String viewId, int paperId) {
		QuestionDetail paper = new QuestionDetail();
		paper.setSource(name);
		paper.setAnalysis(viewId);
		paper.setSort(paperId);
		return paper;
	}

	private static ExamRecord record(int answered) {
		ExamRecord record = new ExamRecord();
		record.setTotalCount(0);
		record.setAnsweredCount(answered);
		return record;
	}
}
