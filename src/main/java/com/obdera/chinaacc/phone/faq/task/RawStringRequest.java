/*
 * Volley GET request that decodes the reply with the charset named in the response headers and
 * passes the raw text to the listener from inside parseNetworkResponse. The Response it returns
 * carries null, and deliverString ignores it, so the listener is called once per reply, from the
 * parse step.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class RawStringRequest extends Request {

    /**
     * Called from parseNetworkResponse, which Volley runs on its network dispatcher thread, not
     * the main thread.
     */
    private Response.Listener<String> listener;
    private Context context;
    private String parserParam;

    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    /**
     * @param url           接口地址
     * @param listener      返回结果
     * @param errorListener 错误结果
     */
    public RawStringRequest(String url,
                     Response.Listener<String> listener,
                     Response.ErrorListener errorListener, Context context,
                     String parserParam) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.context = context;
        this.parserParam = parserParam;
    }

    @Override
    protected Response<String> parseNetworkResponse(final NetworkResponse response) {
        if (response != null) {
            try {
                String parsed = new String(response.data, HttpHeaderParser
                        .parseCharset(response.headers));
                if (listener != null) {
                    listener.onResponse(parsed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is null because the text has already gone to the listener above.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Receives the null carried by the Response above and does nothing with it.
     */
    protected void deliverString(String s) {

    }
}
