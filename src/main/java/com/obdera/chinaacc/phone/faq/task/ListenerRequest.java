/*
 * Abstract typed Volley request that passes each parsed response to an optional listener and
 * exposes a header map that callers can change. Subclasses supply parseNetworkResponse.
 */
package com.obdera.chinaacc.phone.faq.task;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 带监听的请求对象
 */
public abstract class ListenerRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    /**
     * Created empty in the constructor and returned as is by getHeaders, so entries callers put
     * into it are sent with the request.
     */
    private Map<String, String> headers;

    public ListenerRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = new HashMap<String, String>();
    }

    @Override
    protected void deliverResponse(T response) {
        if (this.listener != null) {
            this.listener.onResponse(response);
        }

    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

}
