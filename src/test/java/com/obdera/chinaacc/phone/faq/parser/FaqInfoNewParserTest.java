/*
 * Checks that FaqInfoNewParser.parseFaqInfoNew reads a reply whose question detail carries no
 * options key. It must return a QuestionDetail with the content and an empty option list, not a
 * null one. It must also have saved the question, so that QuestionDao can load its analysis by
 * question id afterwards.
 */
package com.obdera.chinaacc.phone.faq.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.dao.QuestionDao;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Q&A question's exam question, as the detail screen (FaqNewInfoActivity) reads and keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class FaqInfoNewParserTest {

	@Test
	public void aQuestionWithoutOptionsIsReadAndKept() {
		Application app = RuntimeEnvironment.getApplication();
		// The database helper must be initialised for this test's application before parsing,
		// because the last assertion reads the parsed question back through QuestionDao.
		DbHelper.init(app);
		DbHelper.getInstance().close();
		UserSession.setUid("100001");
		// a written-answer question: the reply has no option list
		String reply = "{\"code\":\"1\",\"biQuestionContent\":\"\",\"questionDetail\":{\"questionID\":\"q90\","
				+ "\"content\":\"Explain the accrual basis.\",\"quesTypeID\":\"5\",\"answer\":\"\","
				+ "\"analysis\":\"Revenue is recorded when earned.\"}}";
		// The reply is parsed as a whole string: the code, the empty biQuestionContent and the
		// nested questionDetail object.
		QuestionDetail detail = new FaqInfoNewParser().parseFaqInfoNew(reply);
		assertEquals("Explain the accrual basis.", detail.getContent());
		assertEquals(0, detail.getOptions().size());
		assertEquals("Revenue is recorded when earned.", QuestionDao.getQuestion("q90").getAnalysis());
	}
}
