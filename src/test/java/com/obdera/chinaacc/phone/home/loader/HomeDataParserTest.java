package com.obdera.chinaacc.phone.home.loader;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A subject's home columns: each section shows only while its subscription is checked; the stored copy serves when offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class HomeDataParserTest {

	private static final String REPLY;

	static {
		try {
			REPLY = new JSONObject().put("code", "1")
					.put("interestedCourseList", new JSONArray().put(new JSONObject().put("cwareID", "8001").put("cwID", "7001")
							.put("cwareClassName", "Lectures").put("classOrder", 1).put("courseid", "1101")))
					.put("headReviewExpList", new JSONArray().put(new JSONObject().put("id", "901").put("title", "How I passed")
							.put("source", "Student forum").put("createTime", "2026-11-20")))
					.put("essentialList", new JSONArray().put(new JSONObject().put("topicID", "41").put("content", "Why a debit?"))
							.put(new JSONObject().put("topicID", "42").put("content", "ignored")))
					.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void subscribeAll() {
		UserSession.setUid("u1");
		UserSession.setBought(false);
		for (String id : new String[] { "1", "2", "3" }) {
			Topic topic = new Topic();
			topic.setTopicId(id);
			topic.setTopicName("column " + id);
			topic.setChecked(true);
			SubscribeStore.saveSubscribe("u1", topic);
		}
	}

	private static RequestData subject(String id) {
		return new RequestData.Builder().setKey(id).build();
	}

	private static List<String> ids(List<HomeSection> sections) {
		List<String> ids = new ArrayList<String>();
		for (HomeSection section : sections) {
			ids.add(section.getId() + ":" + section.getItems().size());
		}
		return ids;
	}

	@Test
	public void uncheckedColumnIsHiddenAndStoredCopyServesOffline() {
		HomeDataParser parser = new HomeDataParser();
		List<HomeSection> sections = parser.parseHomeData(null, subject("101"), REPLY);
		assertEquals("[0:1, 1:1, 2:1]", ids(sections).toString());
		assertEquals("Why a debit?", sections.get(2).getItems().get(0).getTopic().getContent());

		SubscribeStore.updateChecked("2", "u1", false);
		assertEquals("[0:1, 2:1]", ids(parser.parseHomeData(null, subject("101"), REPLY)).toString());

		// no network: the loader gives the stored rows of the subject
		List<HomeSection> stored = new HomeDataLoader().loadHomeData(null, subject("101"), null);
		assertEquals("[0:1, 2:1]", ids(stored).toString());
		assertEquals("Why a debit?", stored.get(1).getItems().get(0).getTopic().getContent());
	}

	@Test
	public void aFailedReplyGivesNoSections() {
		assertEquals(0, new HomeDataParser().parseHomeData(null, subject("101"), "{\"code\":\"0\"}").size());
	}
}
