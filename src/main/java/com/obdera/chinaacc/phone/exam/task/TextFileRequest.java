/*
 * Downloads question text, decodes it with the charset from the response headers and, on a new
 * thread, passes it with savePath to ExamDataParser.parseQuestionData. The Handler gets empty
 * message 11 when that call returns true and 12 when it returns false. Volley meanwhile receives
 * false at once through onResult.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.exam.request.ExamDataParser;

import java.io.UnsupportedEncodingException;

/**
 * 下载文本数据并在后台线程中解析，结果通过Handler通知
 */
public class TextFileRequest extends Request {
	private Handler handler;
	private Context context;
	private String savePath;

	protected void onResult(Boolean response) {

	}

	@Override
	protected void deliverResponse(Object response) {
		onResult((Boolean) response);
	}

	public TextFileRequest(String savePath, Handler handler, Context context,
			String url, Response.ErrorListener listener) {
		super(Method.GET, url, listener);
		this.handler = handler;
		this.context = context;
		this.savePath = savePath;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			final String content = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Thread t = new Thread() {
				@Override
				public void run() {
					if (ExamDataParser.parseQuestionData(content, savePath)) {
						handler.sendEmptyMessage(11);
					} else {
						handler.sendEmptyMessage(12);
					}
				}
			};
			t.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(false,
				HttpHeaderParser.parseCacheHeaders(response));
	}

}
