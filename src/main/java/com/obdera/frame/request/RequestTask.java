package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.RequestType;

import java.io.UnsupportedEncodingException;

/**
 * A request to the analysis service: by default a GET of the url AnalysisRequestBuilder builds for
 * the type, whose result is the reply's text. A subclass may build another request in
 * {@link #createRequest()}.
 */
public class RequestTask<T> extends ObservableRequest<T> implements Response.Listener<T> {

    public RequestTask(RequestType requestType) {
        super(requestType);
    }

    protected RequestResult<T> createRequest() {
        // The application context, so the request keeps no activity alive.
        Context context = BaseApplication.appContext;
        String url = new AnalysisRequestBuilder(context).buildUrl(requestType);
        // This task is both listener and error listener, so replies and errors reach its
        // observers.
        return new ApiStringRequest<T>(Method.GET, context, url, this, this) {
            @SuppressWarnings("unchecked")
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The value is always a String, so T must be String or Object; any other T
                    // fails with ClassCastException where the result is used.
                    return Response.success((T) decodeResponse(response), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // A charset the platform lacks becomes a ParseError, which reaches the
                    // observers as an error.
                    return Response.error(new com.android.volley.ParseError(e));
                }
            }
        };
    }

    @Override
    protected TypedRequest<T> buildRequest() {
        return createRequest();
    }

    @Override
    public void onResponse(T response) {
        deliver(response);
    }
}
