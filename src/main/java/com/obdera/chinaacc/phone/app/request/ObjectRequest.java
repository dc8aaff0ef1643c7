/*
 * Requests one parsed object. `buildRequest` registers the request itself as both success and
 * error listener, and passes the application context and its config to the shared factory, which
 * chooses network or local loading by request type.
 */
package com.obdera.chinaacc.phone.app.request;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.request.SingleRequest;
import com.obdera.frame.request.TypedRequest;

/**
 * 功能:请求的实现类
 */
public class ObjectRequest<D> extends SingleRequest<D> {

    public ObjectRequest(ApiRequest requestType) {
        super(requestType);
    }

    @Override
    protected TypedRequest<D> buildRequest() {
        // 显式转换以选择对应的重载
        return (TypedRequest<D>) ApiRequestFactory.getInstance().createRequest(BaseApplication.appContext,
                requestType, (Response.Listener) this, (Response.ErrorListener) this, config);
    }

}
