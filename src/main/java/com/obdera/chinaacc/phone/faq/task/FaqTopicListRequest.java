/*
 * Fetches a list of FaqCategory over a Volley GET, decoding the body with the header charset and
 * parsing it through MyQuestionParser.parseMyQuestions with the stored context. deliverResponse
 * forwards the list to dispatchResult, which calls the listener when one was given.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;
import com.obdera.chinaacc.phone.faq.parser.MyQuestionParser;

import java.util.List;

public class FaqTopicListRequest extends Request<List<FaqCategory>> {
	private Response.Listener<List<FaqCategory>> listener;
	private Context context;

	public FaqTopicListRequest(final String url,
			Response.Listener<List<FaqCategory>> listener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<FaqCategory>> parseNetworkResponse(
			NetworkResponse response) {
		// Stays null when the parser throws. The exception is only printed, and the null is
		// delivered as a successful result.
		List<FaqCategory> faqCategories = null;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				faqCategories = new MyQuestionParser(context)
						.parseMyQuestions(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(faqCategories,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqCategory> response) {
		dispatchResult(response);
	}

	/**
	 * A null listener drops the result silently.
	 */
	protected void dispatchResult(List<FaqCategory> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}

}
