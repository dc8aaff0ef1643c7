/*
 * Checks the two HtmlUtils helpers that the Q&A lists apply to question text. removeImgTags must
 * drop every img element and keep the text between and after the pictures. extractImageUrls must
 * return each src once, in document order.
 */
package com.obdera.chinaacc.phone.faq.image;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pictures of a question's text and the text without them, as the Q&A lists show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class HtmlUtilsTest {

	@Test
	public void theTextBetweenTwoPicturesStays() {
		assertEquals("Before debit, after credit.", HtmlUtils.removeImgTags(
				"Before debit<img src=\"http://img.example/1.png\"/>, after credit<img src=\"http://img.example/2.png\"/>."));
	}

	@Test
	public void eachPictureOnItsOwnLineIsListedOnce() {
		// The newline between the two pictures checks that the URLs are still found, in order,
		// when the pictures sit on separate lines.
		assertEquals(Arrays.asList("http://img.example/1.png", "http://img.example/2.png"), HtmlUtils.extractImageUrls(
				"Which side?<img src=\"http://img.example/1.png\"/>\nThis one:<img src=\"http://img.example/2.png\"/>"));
	}
}
