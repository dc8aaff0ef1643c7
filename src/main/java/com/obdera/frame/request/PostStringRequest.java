package com.obdera.frame.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request whose form parameters are filled after it is built: callers put them into the
 * map {@link #getParams()} returns before the request is queued. Without a method it is a POST.
 */
public class PostStringRequest extends StringRequest {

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
}
