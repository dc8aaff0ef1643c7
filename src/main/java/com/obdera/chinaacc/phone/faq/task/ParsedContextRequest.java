/*
 * Volley GET request that decodes the reply with the charset named in its headers, runs it through
 * a FaqInfoParser built from a context and parserParam, and passes the resulting string to a
 * listener. When the response is null or parsing throws, a successful response carrying null is
 * delivered instead.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.parser.FaqInfoParser;

public class ParsedContextRequest extends Request {

    private Response.Listener<String> listener;
    private Context context;
    /**
     * Passed unchanged to the FaqInfoParser constructor on each parse.
     */
    private String parserParam;

    /**
     * Raw Request type, so the value arrives as Object and is cast back to the String built in
     * parseNetworkResponse.
     */
    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    /**
     * @param url
     *            接口地址
     * @param listener
     *            返回结果
     * @param errorListener
     *            错误结果
     */
    public ParsedContextRequest(String url,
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

        // Remains null if the response is null or the decode or parse throws; the exception is
        // only printed, and the listener then receives null.
        String parsedString = null;
        if (response != null) {
            try {
                String parsed = new String(response.data, HttpHeaderParser
                        .parseCharset(response.headers));
                FaqInfoParser parser = new FaqInfoParser(context, parserParam);
                parsedString = parser.parseFaqInfo(parsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * The listener is optional; with none set, the result is dropped.
     */
    protected void deliverString(String s) {
        if (listener != null) {
            listener.onResponse(s);
        }
    }
}
