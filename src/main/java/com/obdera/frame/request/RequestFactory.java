package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.data.RequestData;

/**
 * Builds the network request for a request type; the app's factory parses the reply with the
 * module registered under the type's name.
 */
public abstract class RequestFactory {

    /**
     * The listener receives the parsed value wrapped in a Result; errors go to errorListener.
     */
    public abstract <T> Request<T> createRequest(Context context, ApiRequest apiRequest, ErrorListener errorListener,
            Listener<Result<T>> listener, RequestData config);
}
