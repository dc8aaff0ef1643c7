/*
 * Loads a list of ChapterQuestion items over a Volley GET, parsing the decoded body with
 * MyQuestionParser2 built on the request's context. The body's charset comes from the response
 * headers. The list travels through deliverResponse and dispatchResult to the listener.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.parser.MyQuestionParser2;

import java.util.List;

public class FaqListRequest extends Request<List<ChapterQuestion>> {

	private Response.Listener<List<ChapterQuestion>> listener;
	private Context context;

	public FaqListRequest(final String url,
			Response.Listener<List<ChapterQuestion>> listener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<ChapterQuestion>> parseNetworkResponse(
			NetworkResponse response) {

		// Remains null if MyQuestionParser2 throws. The printed exception does not turn into an
		// error response, so the listener gets null as a success.
		List<ChapterQuestion> questions = null;

		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				questions = new MyQuestionParser2(context).parse(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(questions,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<ChapterQuestion> response) {
		dispatchResult(response);
	}

	/**
	 * The result is dropped when no listener was supplied.
	 */
	protected void dispatchResult(List<ChapterQuestion> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}

}
