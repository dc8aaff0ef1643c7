package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request to the analysis service whose subclass parses the reply ({@link #decodeResponse} gives
 * its text) and whose listener receives the parsed value.
 */
public abstract class ApiStringRequest<T> extends RequestResult<T> {

    protected Context context;
    private final Response.Listener<T> listener;

    public ApiStringRequest(int method, Context context, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The reply's text, in the charset its headers name, else UTF-8.
     */
    protected String decodeResponse(NetworkResponse response) throws UnsupportedEncodingException {
        // With no charset in the headers the bytes are read as UTF-8, not as Volley's ISO-8859-1
        // default.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed value is dropped; errors still reach the error listener.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
