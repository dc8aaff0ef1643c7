/*
 * Volley GET request whose reply text CalendarRecordParser turns into a list of Subject, which is
 * then passed to a listener. parseNetworkResponse decodes the bytes with the charset named in the
 * response headers and parses them. deliverResponse casts the value back to the list and forwards
 * it through deliverList.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import java.util.List;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.parser.CalendarRecordParser;
import com.obdera.chinaacc.phone.single.model.Subject;
import com.obdera.frame.log.LogUtil;

public class CalendarRecordRequest extends Request {

    private Response.Listener<List<Subject>> listener;
    private Context context;

    /**
     * The class extends the raw Request type, so the parsed value arrives as Object and is cast
     * back to the list built in parseNetworkResponse.
     */
    @Override
    protected void deliverResponse(Object response) {
        deliverList((List<Subject>) response);
    }

    /**
     * @param errorListener 表示请求过程的错误监听
     * @param listener      表示请求成功的监听
     */
    public CalendarRecordRequest(String url,
                                 Response.ErrorListener errorListener,
                                 Response.Listener<List<Subject>> listener, Context context) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Response<List<Subject>> parseNetworkResponse(
            final NetworkResponse response) {

        // Stays null when the response is null or parsing throws. The null is still returned as a
        // success, so the listener must accept a null list.
        List<Subject> subjectList = null;

        try {
            if (response != null) {
                String parsed = new String(response.data, HttpHeaderParser
                        .parseCharset(response.headers));

                CalendarRecordParser parser = new CalendarRecordParser(context);
                subjectList = parser.parseCalendarRecords(parsed);
            }

        } catch (Exception e) {
            LogUtil.info("GetCalendarRecordRequest", "网络数据解析异常");
        }
        return Response.success(subjectList, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverList(List<Subject> subjectList) {
        // With no listener set, the list is dropped.
        if (listener != null) {
            listener.onResponse(subjectList);
        }
    }
}
