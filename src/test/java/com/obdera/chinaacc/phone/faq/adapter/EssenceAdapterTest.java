/*
 * Checks EssenceAdapter.extractVoiceUrl on a question text whose voice tag opens but never closes.
 * The method must return an empty string rather than the rest of the text, so that row gets no
 * clip.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An essence row's voice clip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class EssenceAdapterTest {

	@Test
	public void aVoiceTagWithoutItsClosingTagGivesNoClip() {
		// Only the extraction method runs, so an empty question list and the false flag are enough
		// to build the adapter.
		EssenceAdapter adapter = new EssenceAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<ChapterQuestion>(), false);
		assertEquals("", adapter.extractVoiceUrl("Why?<cdel_voice>http://media.example/a.amr"));
	}
}
