/*
 * Runs a Volley GET for a list of ChapterQuestion and parses the decoded body with
 * EssenceTopicParser. The request keeps the context, subject id and count listener from
 * construction and builds a fresh parser from them for each response. The parsed list goes from
 * parseNetworkResponse through deliverResponse and dispatchResult to the list listener.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.base.CountListener;
import com.obdera.chinaacc.phone.faq.parser.EssenceTopicParser;

import java.util.List;

/**
 * Volley GET request for a list of ChapterQuestion; subjectId and countListener are passed only to
 * EssenceTopicParser.
 */
public class FaqQuestionListRequest extends
		Request<List<ChapterQuestion>> {
	private Response.Listener<List<ChapterQuestion>> listener;
	private Context context;
	private String subjectId;
	private CountListener countListener;

	public FaqQuestionListRequest(final String url,
			Response.Listener<List<ChapterQuestion>> listener,
			Response.ErrorListener errorListener, Context context,
			String subjectId, CountListener countListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
		this.subjectId = subjectId;
		this.countListener = countListener;
	}

	@Override
	protected Response<List<ChapterQuestion>> parseNetworkResponse(
			NetworkResponse response) {
		// Null when parsing throws. The exception is printed and Response.success still carries
		// the null, so the error listener is not called.
		List<ChapterQuestion> info = null;

		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				// A new parser is built on every call, so it always sees the subjectId and
				// countListener fixed in the constructor.
				info = new EssenceTopicParser(context, subjectId, countListener)
						.parseEssenceTopics(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(info,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<ChapterQuestion> response) {
		dispatchResult(response);
	}

	/**
	 * Without a listener the list is dropped.
	 */
	protected void dispatchResult(List<ChapterQuestion> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}
}
