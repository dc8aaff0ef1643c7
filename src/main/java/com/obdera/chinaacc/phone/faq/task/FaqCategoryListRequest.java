/*
 * Runs a Volley GET for a list of questions and converts the body into FaqQuestion objects with
 * QuestionListParser. The bytes are decoded with the charset from the response headers while
 * parsing. The finished list reaches the listener through deliverResponse and dispatchResult.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.parser.QuestionListParser;

import java.util.List;

public class FaqCategoryListRequest extends Request<List<FaqQuestion>> {
	private Response.Listener<List<FaqQuestion>> listener;

	public FaqCategoryListRequest(Context context, final String url,
			Response.Listener<List<FaqQuestion>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<List<FaqQuestion>> parseNetworkResponse(
			NetworkResponse response) {
		// Any parser exception is printed and swallowed, leaving null. That null is then wrapped
		// by Response.success, so it reaches the listener as a normal result.
		List<FaqQuestion> questions = null;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				questions = new QuestionListParser().parse(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(questions,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqQuestion> response) {
		dispatchResult(response);
	}

	/**
	 * A null listener means the parsed list is silently discarded.
	 */
	protected void dispatchResult(List<FaqQuestion> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}

}
