/*
 * Downloads a data file with a GET and, on a new thread, hands its bytes to
 * ExamDataParser.parsePaperParts, then sends empty message 3 to the given Handler. The Volley
 * result does not wait for this parse. parseNetworkResponse returns false at once, and
 * deliverResponse passes that value to onResult, which subclasses can override.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.exam.request.ExamDataParser;

import java.io.ByteArrayInputStream;

/**
 * 下载数据文件并在后台线程中解析，完成后通过Handler通知
 */
public class DataFileRequest extends Request {
    private Handler handler;
    private Context context;

	protected void onResult(Boolean response) {

    }

    @Override
    protected void deliverResponse(Object response) {
        onResult((Boolean) response);
    }

    public DataFileRequest(Handler handler, Context context, String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            final ByteArrayInputStream content = new ByteArrayInputStream(response.data);
            Thread t = new Thread() {
                @Override
                public void run() {
                    ExamDataParser.parsePaperParts(content);
                    handler.sendEmptyMessage(3);
                }
            };
            // An exception thrown inside run() is outside this try block, so message 3 is then not
            // sent.
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
    }

}
