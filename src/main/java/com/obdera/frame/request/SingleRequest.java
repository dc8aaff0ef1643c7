package com.obdera.frame.request;

import com.android.volley.Response;
import com.obdera.frame.api.ApiRequest;

/**
 * A request for one object; the subclass builds the request that gives it.
 */
public abstract class SingleRequest<D> extends ObservableRequest<D> implements Response.Listener<Result<D>> {

    public SingleRequest(ApiRequest requestType) {
        super(requestType);
    }

    @Override
    protected abstract TypedRequest<D> buildRequest();

    @Override
    public void onResponse(Result<D> response) {
        // Unwraps the Result and gives the object to the observers as the result.
        deliver(response.getData());
    }
}
