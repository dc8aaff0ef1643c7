/*
 * Requests chapter data with a Volley GET and builds a single ChapterInfo from the body through
 * ChapterParser, which receives the stored context. Decoding uses the charset from the response
 * headers. The parsed object goes from parseNetworkResponse to deliverResponse, then to
 * dispatchResult, and on to the listener.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.ChapterInfo;
import com.obdera.chinaacc.phone.faq.parser.ChapterParser;

public class FaqDetailRequest extends Request<ChapterInfo> {
	private Response.Listener<ChapterInfo> listener;
	private Context context;

	public FaqDetailRequest(final String url,
			Response.Listener<ChapterInfo> listener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<ChapterInfo> parseNetworkResponse(
			NetworkResponse response) {
		// Null when ChapterParser throws. The failure is only printed, and Response.success still
		// wraps the null for the listener.
		ChapterInfo info = null;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				info = new ChapterParser(context).parseChapters(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(info,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ChapterInfo response) {
		dispatchResult(response);
	}

	/**
	 * Nothing is delivered when the listener is null.
	 */
	protected void dispatchResult(ChapterInfo result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}

}
