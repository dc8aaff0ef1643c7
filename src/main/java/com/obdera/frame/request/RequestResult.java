package com.obdera.frame.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;

/**
 * A Volley request that runs itself on the application's request queue.
 */
public abstract class RequestResult<T> extends Request<T> implements TypedRequest<T> {

    public RequestResult(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public void execute() {
        // Queued on the application's queue, so BaseApplication must be set up before any request
        // runs.
        BaseApplication.getInstance().addRequest(this);
    }
}
