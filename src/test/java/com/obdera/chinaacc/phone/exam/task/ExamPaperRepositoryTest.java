package com.obdera.chinaacc.phone.exam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import backend.BackendServer;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Downloading a paper's questions from the exam server into the local question bank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamPaperRepositoryTest {

	@Test
	public void aDownloadedPaperIsStoredWithItsAnswersAndOptions() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		CacheUtils.init(app);
		CacheUtils.clearAll();

		new ExamPaperRepository(app).loadPaperQuestions("4401", 401, PaperFixture.CENTER);

		ExamPaper question = ExamDao.loadQuestion("7002");
		assertEquals("Which are assets?", question.getSubjectCode());
		assertEquals("ABD", question.getSectionName());
		assertEquals("Receivables, cash and stock are assets.", question.getSectionName2());
		assertEquals(4, question.getOptions().size());
		assertEquals("Stock", question.getOptions().get(3).getOption());
		assertEquals(3f, Float.parseFloat(ExamDao.checkAnswerFromDb("7002", "ABD").getUserScore()), 0);
		assertFalse(CacheUtils.isCacheExpired(1, ExamApiUrls.getPaperUrl() + "4401" + PaperFixture.CENTER));
	}
}
