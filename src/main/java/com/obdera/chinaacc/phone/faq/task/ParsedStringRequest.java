/*
 * Volley GET request whose reply text, decoded with the charset named in the response headers,
 * goes through FaqDeleteParser.parseDeleteCode. The resulting string is passed to the listener.
 */
package com.obdera.chinaacc.phone.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.parser.FaqDeleteParser;

public class ParsedStringRequest extends Request {
    private Response.Listener<String> listener;


    /**
     * The raw Request type delivers Object; the cast matches the String built in
     * parseNetworkResponse.
     */
    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    /**
     * @param url           接口地址
     * @param listener      返回结果
     * @param errorListener 错误结果
     */
    public ParsedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(final NetworkResponse response) {
        // Left null when the response is null or parsing throws, and that null is then delivered
        // as a success.
        String parsedString = null;
        if (response != null) {
            try {
                String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                FaqDeleteParser parser = new FaqDeleteParser();
                parsedString = parser.parseDeleteCode(parsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Does nothing when no listener was given.
     */
    protected void deliverString(String s) {
        if (listener != null) {
            listener.onResponse(s);
        }
    }
}
