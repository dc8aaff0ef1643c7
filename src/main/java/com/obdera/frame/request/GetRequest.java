package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A GET request whose subclass parses the reply ({@link #parseBody} gives its text) and whose
 * listener receives the parsed value as a {@link Result}.
 */
public abstract class GetRequest<T> extends RequestResult<T> implements ResultRequest<T> {

    protected Context context;
    /**
     * May be null; the parsed value is then dropped.
     */
    private final Response.Listener<Result<T>> listener;

    public GetRequest(Context context, String url, Response.ErrorListener errorListener,
            Response.Listener<Result<T>> listener) {
        // This constructor always sends a GET; subclasses such as PostRequest pass another method.
        this(Method.GET, context, url, errorListener, listener);
    }

    protected GetRequest(int method, Context context, String url, Response.ErrorListener errorListener,
            Response.Listener<Result<T>> listener) {
        super(method, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The reply's text, in the charset its headers name, else UTF-8.
     */
    protected String parseBody(NetworkResponse response) throws UnsupportedEncodingException {
        // With no charset in the headers the bytes are read as UTF-8, not as Volley's ISO-8859-1
        // default.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            // The value is wrapped in a Result, so the listener reads it through getData.
            listener.onResponse(Result.success(response));
        }
    }
}
