package com.obdera.chinaacc.phone.app.request;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.request.BaseRequest;
import com.obdera.frame.request.TypedRequest;

import java.util.List;

/**
 * 功能:请求的实现类
 */
public class ListRequest<D> extends BaseRequest<D> {

    /**
     * The result type is List<D>, so the registered module's parser must return a list.
     */
    public ListRequest(ApiRequest requestType) {
        super(requestType);
    }

    /**
     * The listener is cast to its raw type so that the List<D> result type fits the factory's
     * generic signature.
     */
    @Override
    protected TypedRequest<List<D>> buildRequest() {
        // 显式转换以选择对应的重载
        return (TypedRequest<List<D>>) ApiRequestFactory.getInstance().createRequest(
                BaseApplication.appContext, requestType, (Response.Listener) this, (Response.ErrorListener) this, config);
    }

    /**
     * The item at the position, or null where there is none (before the list arrives, or the
     * pager's wrap-around positions of an empty list).
     */
    public D getItem(int position) {
        return result == null || position < 0 || position >= result.size() ? null : result.get(position);
    }

}
