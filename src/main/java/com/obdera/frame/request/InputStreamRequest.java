/*
 * Wraps a reply's bytes in an in-memory stream. Volley calls parseNetworkResponse before delivery,
 * then deliverResponse hands the stream to the listener. The reply's cache headers decide how
 * Volley caches it.
 */
package com.obdera.frame.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A request whose listener reads the reply as a stream (handout files, xml). Without a method it
 * is a GET.
 */
public class InputStreamRequest extends Request<InputStream> {

    private final Response.Listener<InputStream> listener;

    public InputStreamRequest(int method, String url, Response.Listener<InputStream> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public InputStreamRequest(String url, Response.Listener<InputStream> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        // The stream reads from response.data, the body Volley has already read in full, so
        // reading it does no network work.
        return Response.success((InputStream) new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(InputStream response) {
        // A null listener drops the reply without raising an error.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
