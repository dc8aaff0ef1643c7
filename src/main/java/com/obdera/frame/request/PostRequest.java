/*
 * Sends the form as a POST. Volley reads getParams when it builds the body, and GetRequest's
 * parsing and listener apply unchanged.
 */
package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

/**
 * A {@link GetRequest} sent as a POST with the given form parameters.
 */
public abstract class PostRequest<T> extends GetRequest<T> {

    private final Map<String, String> params;

    public PostRequest(Context context, String url, Map<String, String> params,
            Response.ErrorListener errorListener, Response.Listener<Result<T>> listener) {
        super(Method.POST, context, url, errorListener, listener);
        this.params = params;
    }

    /**
     * The map is returned as given, so caller changes made before the body is built are sent; a
     * null or empty map sends no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
}
