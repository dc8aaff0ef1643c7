package com.obdera.chinaacc.phone.find.util;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.model.PrizeInfo;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.find.model.FindParser;
import com.obdera.frame.account.AccountTestApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * A shake (the request ShakeActivity sends) wins a question; the question of a followed subject
 * comes with its options, and the answer posted is judged right or wrong by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ShakeQuestionFlowTest {

	@Test
	public void aShakeBringsAQuestionWhoseAnswerIsJudged() throws Exception {
		BackendServer.ensureStarted();
		PrizeInfo prize = FindParser.parsePrize(get(ApiRequestBuilder.buildShakeUrl("100001", "student1", "7", "1.0")));
		assertEquals(1, prize.code);
		assertEquals(1, prize.shakeCode);

		ExamPaper question = FindParser.parseQuestion(get(ApiRequestBuilder.buildRandomQuestionUrl("101", "1.0")));
		assertEquals("9001", question.getPaperId());
		assertEquals(3, question.getAnswerItems().size());
		assertEquals("B", question.getAnswerItems().get(1).getOption());
		assertEquals("B", question.getSectionName());

		assertEquals(1, FindParser.parseSubmitResult(post(ApiRequestBuilder.buildAnswerParams(
				"100001", "student1", "9001", "B", "1.0"))).isRight);
		assertEquals(0, FindParser.parseSubmitResult(post(ApiRequestBuilder.buildAnswerParams(
				"100001", "student1", "9001", "A", "1.0"))).isRight);
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String post(Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		java.util.Properties p = com.obdera.frame.account.ConfigManager.getInstance().getProperties();
		HttpURLConnection c = (HttpURLConnection) new URL(p.getProperty("courseapi")
				+ p.getProperty("SAVE_RANDOM_QUESTION")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
