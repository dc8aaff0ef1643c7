/*
 * Issues a Volley GET and turns the body into a list of FaqCourse through
 * BoardListParser.parseBoards, using the stored context. Decoding follows the header charset. The
 * result flows from parseNetworkResponse to deliverResponse and dispatchResult, reaching the
 * listener only when one exists.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.entity.FaqCourse;
import com.obdera.chinaacc.phone.faq.parser.BoardListParser;

import java.util.List;

public class FaqPointListRequest extends Request<List<FaqCourse>> {

	private Response.Listener<List<FaqCourse>> listener;
	private Context context;

	public FaqPointListRequest(final String url,
			Response.Listener<List<FaqCourse>> listener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<List<FaqCourse>> parseNetworkResponse(
			NetworkResponse response) {
		// Null if parseBoards throws. The exception is printed and the null is still returned as a
		// success.
		List<FaqCourse> info = null;
		try {
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				info = new BoardListParser(context).parseBoards(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(info,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<FaqCourse> response) {
		dispatchResult(response);
	}

	/**
	 * Skipped silently for a null listener.
	 */
	protected void dispatchResult(List<FaqCourse> result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}
}
