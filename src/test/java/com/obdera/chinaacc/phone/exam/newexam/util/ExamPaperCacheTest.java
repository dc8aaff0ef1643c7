/*
 * Checks that ExamUtils.saveExamPaperCache and loadExamPaperCache keep an ExamRecord per paper and
 * centre for the uid and subject in AppPreferences. Each test loads the site properties and
 * initialises UserPrefs before setting uid 100005 and subject 101. The paper and record helpers
 * build the minimal QuestionDetail and ExamRecord the cache calls take.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The progress of a paper left half done, kept per user and subject so that it can be resumed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamPaperCacheTest {

	@Test
	public void savingOnePapersProgressKeepsAnotherPapersOfTheSameSubject() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100005");
		AppPreferences.getInstance().setStringValue("extra-subject_id", "101");
		PaperInfo center = new PaperInfo();
		center.setYear("Accounting practice bank");
		center.setSubjectName("301");
		center.setStatus("5101");

		// Two papers of one centre and subject are saved one after the other; paper 1 must still
		// read 3 answered, so the second save must not replace the first one's progress.
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 1", "4401", 401), record(3));
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 2", "4402", 402), record(5));

		ExamRecord first = ExamUtils.loadExamPaperCache(app, paper("Paper 1", "4401", 401), center);
		assertNotNull(first);
		assertEquals(3, first.getAnsweredCount());
	}

	@Test
	public void aSavedRecordReadsBackFromTheSdCardButOtherClassesInItAreRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		AppPreferences.getInstance().setStringValue("extra-uid", "100005");
		AppPreferences.getInstance().setStringValue("extra-subject_id", "101");
		// With external storage reported mounted, the save can also go to the SD card; deleting
		// the file at getCacheFilePath leaves only that copy, so the load has to read B back from
		// the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PaperInfo center = new PaperInfo();
		center.setStatus("5101");
		HashMap<String, QuestionAnswer> answers = new HashMap<>();
		answers.put("7", new QuestionAnswer("7", "A", "B", false));
		ExamRecord record = record(1);
		record.setAnswerMap(answers);
		record.setSubmitTime(new Date());
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 1", "4401", 401), record);
		new File(ExamUtils.getCacheFilePath(app, paper("Paper 1", "4401", 401), center)).delete();

		ExamRecord back = ExamUtils.loadExamPaperCache(app, paper("Paper 1", "4401", 401), center);
		assertEquals("B", back.getAnswerMap().get("7").getUserAnswer());

		// A raw map whose value is an ArrayList rather than a QuestionAnswer is saved for paper 2;
		// with its file deleted, the card copy is the only source, and the load must return null
		// instead of that content.
		HashMap other = new HashMap();
		other.put("7", new ArrayList<String>());
		record.setAnswerMap(other);
		ExamUtils.saveExamPaperCache(app, center, paper("Paper 2", "4402", 402), record);
		new File(ExamUtils.getCacheFilePath(app, paper("Paper 2", "4402", 402), center)).delete();
		assertNull(ExamUtils.loadExamPaperCache(app, paper("Paper 2", "4402", 402), center));
	}

	/**
	 * The paper's fields ride on QuestionDetail setters: source holds the name, analysis the view
	 * id and sort the paper id.
	 */
	private static QuestionDetail paper(String name, String viewId, int paperId) {
		QuestionDetail paper = new QuestionDetail();
		paper.setSource(name);
		paper.setAnalysis(viewId);
		paper.setSort(paperId);
		return paper;
	}

	/**
	 * A record with a total of 0 and the given answered count, which is the value the first test
	 * reads back.
	 */
	private static ExamRecord record(int answered) {
		ExamRecord record = new ExamRecord();
		record.setTotalCount(0);
		record.setAnsweredCount(answered);
		return record;
	}
}
