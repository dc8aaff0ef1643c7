/*
 * Feeds EssenceTopicParser a JSON reply that holds two questions under the same topicID, the first
 * with an empty faqfloor. It checks that they come back as one ChapterQuestion holding both
 * questions.
 */
package com.obdera.chinaacc.phone.faq.parser;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The essence list's reply (EssencePage through FaqQuestionListRequest), grouped by topic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class EssenceTopicParserTest {

	@Test
	public void aTopicWhoseFollowUpHasNoFloorIsStillListed() {
		// the follow-up's floor is left empty by the server
		String reply = "{\"code\":\"1\",\"result\":["
				+ "{\"topicID\":\"7001\",\"faqID\":1,\"isAnswer\":0,\"content\":\"And a credit?\",\"faqfloor\":\"\"},"
				+ "{\"topicID\":\"7001\",\"faqID\":2,\"isAnswer\":0,\"content\":\"Why a debit?\",\"faqfloor\":\"1\"}]}";
		List<ChapterQuestion> topics = new EssenceTopicParser(RuntimeEnvironment.getApplication(), "101", null)
				.parseEssenceTopics(reply);
		// One topic is expected because both entries carry topicID 7001, and two questions show
		// that the entry with the empty floor was kept.
		assertEquals(1, topics.size());
		assertEquals(2, topics.get(0).getQuestions().size());
	}
}
