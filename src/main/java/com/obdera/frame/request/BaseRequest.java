package com.obdera.frame.request;

import com.android.volley.Response;
import com.obdera.frame.api.ApiRequest;

import java.util.List;

/**
 * A request for a list of items; the subclass builds the request that gives the list.
 */
public abstract class BaseRequest<D> extends ObservableRequest<List<D>> implements Response.Listener<Result<List<D>>> {

    public BaseRequest(ApiRequest requestType) {
        super(requestType);
    }

    @Override
    protected abstract TypedRequest<List<D>> buildRequest();

    @Override
    public void onResponse(Result<List<D>> response) {
        // Keeps the list as the result and tells the observers.
        deliver(response.getData());
    }

    public int getItemCount() {
        // Zero before any reply and when the reply's list is null.
        return result == null ? 0 : result.size();
    }
}
