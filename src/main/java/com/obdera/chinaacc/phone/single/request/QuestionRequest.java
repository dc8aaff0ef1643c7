/*
 * Fetches exam questions with a GET and turns the decoded text into an ExamPaper using
 * QuesAndOptionParser with the given context. The success listener is held here and called through
 * deliverQuestion rather than through Volley's own listener handling.
 */
package com.obdera.chinaacc.phone.single.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.parser.QuesAndOptionParser;
import com.obdera.frame.log.LogUtil;

public class QuestionRequest extends Request {
	private Response.Listener<ExamPaper> listener;
	private Context context;

	public QuestionRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<ExamPaper> listener, Context context) {
		// Only the error listener goes to the parent. The success listener is kept in a field and
		// called from deliverQuestion.
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected Response<ExamPaper> parseNetworkResponse(NetworkResponse response) {
		ExamPaper paper = null;
		try {
			if (response != null) {
				String strData = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				QuesAndOptionParser parser = new QuesAndOptionParser(context);
				paper = parser.parse(strData);
			}
		} catch (Exception e) {
			LogUtil.info("GetQuesAndOptionRequest", "网络数据解析异常");
		}
		return Response.success(paper, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response) {
		// The cast relies on parseNetworkResponse producing either an ExamPaper or null.
		deliverQuestion((ExamPaper)response);
	}
	
	protected void deliverQuestion(ExamPaper paper){
		// With a null listener, delivery does nothing.
		if(listener != null){
			listener.onResponse(paper);
		}
	}
}
