/*
 * Parses a subject's home columns from the backend's reply into HomeSection lists and checks that
 * subscriptions filter them. Before each test, user u1 is signed in and three checked columns, ids
 * 1 to 3, are stored; after each test the uid is cleared. The main test parses subject 101,
 * unchecks one column and parses the same reply again, then asks HomeDataLoader with no reply and
 * expects the stored rows. A reply with code "0" must give an empty list.
 */
package com.obdera.chinaacc.phone.home.loader;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.frame.data.RequestData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A subject's home columns: each section shows only while its subscription is checked; the stored copy serves when offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class HomeDataParserTest {

	/** The subject's column content as the column page asks the server for it. */
	private static String reply(String subjectId) throws Exception {
		// The subscribe URL points at this local backend.
		BackendServer.ensureStarted();
		// Built by HomeUrlBuilder, so the test reads the same page the app would ask for.
		URL url = new URL(HomeUrlBuilder.getSubscribeUrl(RuntimeEnvironment.getApplication(), subjectId));
		// try-with-resources closes the stream after the whole body is read.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@After
	public void signOut() {
		UserSession.setUid("");
	}

	@Before
	public void subscribeAll() {
		UserSession.setUid("u1");
		// Set explicitly so a value left by an earlier test cannot carry over.
		UserSession.setBought(false);
		for (String id : new String[] { "1", "2", "3" }) {
			Topic topic = new Topic();
			topic.setTopicId(id);
			topic.setTopicName("column " + id);
			topic.setChecked(true);
			// Each column is stored as checked, so the first parse shows all of them.
			SubscribeStore.saveSubscribe("u1", topic);
		}
	}

	private static RequestData subject(String id) {
		// Only the key, the subject id, is set on the request data.
		return new RequestData.Builder().setKey(id).build();
	}

	/**
	 * Each section becomes "id:itemCount"; for example, section 0 with one item gives "0:1". The
	 * whole list is then compared as one string.
	 */
	private static List<String> ids(List<HomeSection> sections) {
		List<String> ids = new ArrayList<String>();
		for (HomeSection section : sections) {
			ids.add(section.getId() + ":" + section.getItems().size());
		}
		return ids;
	}

	@Test
	public void uncheckedColumnIsHiddenAndStoredCopyServesOffline() throws Exception {
		String reply = reply("101");
		HomeDataParser parser = new HomeDataParser();
		List<HomeSection> sections = parser.parseHomeData(null, subject("101"), reply);
		// courses, review experience (two), one Q&A highlight
		assertEquals("[0:1, 1:2, 2:1]", ids(sections).toString());
		// The second section's first item carries the review page URL from the reply.
		assertEquals("http://ads.app.example/home/review-901.html", sections.get(1).getItems().get(0).getReview().getUrl());
		assertEquals("Why does a debit increase an asset account?", sections.get(2).getItems().get(0).getTopic().getContent());

		// Only the stored subscription changes, and the same reply text is parsed again.
		SubscribeStore.updateChecked("2", "u1", false);
		// Unchecking stored column "2" removes the section with id 1 and its two items, so each
		// parse checks the current subscriptions.
		assertEquals("[0:1, 2:1]", ids(parser.parseHomeData(null, subject("101"), reply)).toString());

		// no network: the loader gives the stored rows of the subject
		List<HomeSection> stored = new HomeDataLoader().loadHomeData(null, subject("101"), null);
		// The stored rows match the last filtered parse, so the hidden column stays hidden offline
		// as well.
		assertEquals("[0:1, 2:1]", ids(stored).toString());
		// With section 1 gone, the Q&A section moves to index 1.
		assertEquals("Why does a debit increase an asset account?", stored.get(1).getItems().get(0).getTopic().getContent());
	}

	@Test
	public void aFailedReplyGivesNoSections() {
		// A reply whose code is "0" gives no sections.
		assertEquals(0, new HomeDataParser().parseHomeData(null, subject("101"), "{\"code\":\"0\"}").size());
	}
}
