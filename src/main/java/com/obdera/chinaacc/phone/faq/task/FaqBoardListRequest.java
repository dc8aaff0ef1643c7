/*
 * Fetches a FAQ list with a Volley GET and turns the response body into FaqEntity objects.
 * parseNetworkResponse, run on a Volley worker thread, decodes the bytes with the charset named in
 * the response headers and hands the text to FaqListParser built on the stored context.
 * deliverResponse then passes the list through dispatchResult to the listener, if one was given.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.parser.FaqListParser;

import java.util.List;

public class FaqBoardListRequest extends Request<List<FaqEntity>> {

	private Response.Listener<List<FaqEntity>> listener;
	private Context context;

	public FaqBoardListRequest(final String url,
			Response.Listener<List<FaqEntity>> listener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<FaqEntity>> parseNetworkResponse(
			NetworkResponse response) {
		// Stays null if the parser throws. The exception is only printed and a success response is
		// still returned, so the listener, not the error listener, receives null.
		List<FaqEntity> faqEntities = null;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				faqEntities = new FaqListParser(context)
						.parseFaqList(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(faqEntities,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqEntity> response) {
		dispatchResult(response);
	}

	/**
	 * With no listener the result is dropped without any notice.
	 */
	protected void dispatchResult(List<FaqEntity> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}
}
