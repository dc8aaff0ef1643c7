package com.obdera.frame.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A string request whose parameters are filled after it is built: callers put them into the map
 * {@link #getParams()} returns before the request is queued. A POST sends them as its form body, a
 * GET in its query string. Without a method it is a POST.
 */
public class PostStringRequest extends StringRequest {

    /**
     * Never null and filled by callers after construction; getParams and getUrl see whatever was
     * put before queuing.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    public PostStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public PostStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Only a GET with parameters gets a query string; a POST's parameters go in the body
        // through getParams.
        if (getMethod() != Method.GET || params.isEmpty()) {
            return url;
        }
        // Joins with & when the url already has a query: a?x=1 plus y=2 becomes a?x=1&y=2.
        StringBuilder query = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Encoded with the request's parameter encoding, UTF-8 by default in Volley; pairs
                // come in HashMap order and values must not be null.
                query.append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
                        .append(URLEncoder.encode(entry.getValue(), getParamsEncoding())).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Drops the & after the last pair.
        return query.substring(0, query.length() - 1);
    }
}
