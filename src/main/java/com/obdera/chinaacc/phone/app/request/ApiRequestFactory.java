/*
 * Builds Volley requests for API request kinds through a lazily created shared factory. The typed
 * `createRequest` sends each `RequestType` to the network overload and each `QueryType` to the
 * local-data overload. Both paths turn their data into a result by looking up a parsing module
 * under the enum constant's name and passing it the context and config.
 */
package com.obdera.chinaacc.phone.app.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.request.GetRequest;
import com.obdera.frame.request.LocalDataRequest;
import com.obdera.frame.request.PostRequest;
import com.obdera.frame.request.RequestFactory;
import com.obdera.frame.request.Result;
import com.obdera.frame.request.ResultRequest;
import com.obdera.frame.request.TypedRequest;

import java.util.Map;

/**
 * 功能:Volley的request的工厂类，用来创建ListRequest
 */
public class ApiRequestFactory extends RequestFactory {

    /**
     * Created on the first `getInstance` call and reused afterwards; the constructor is private.
     */
    private static ApiRequestFactory instance = null;

    private ApiRequestFactory() {
    }

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized ApiRequestFactory getInstance() {
        if (instance == null) {
            instance = new ApiRequestFactory();
        }
        return instance;
    }

    /**
     * 创建发配网络请求的request
     */
    @Override
    public <T> Request<T> createRequest(final Context context, final ApiRequest apiRequest, ErrorListener errorListener,
                                        Listener<Result<T>> listener, final RequestData config) {
        // Stays null if building the URL, the params or the request throws, and that null is
        // returned to the caller.
        Request<T> request = null;
        try {
            String url = CourseApi.getInstance().buildUrl(apiRequest);
            // Only `Modify_UserData` goes out as a POST carrying form params from `CourseApi`;
            // every other `RequestType` becomes a GET on the built URL.
            if (apiRequest.equals(RequestType.Modify_UserData)) {
                Map<String, String> params = CourseApi.getInstance().getRequestParams(apiRequest);
                request = new PostRequest<T>(context, url, params, errorListener, listener) {
                    @Override
                    protected Response<T> parseNetworkResponse(NetworkResponse response) {
                        T result = null;
                        try {
                            String name = apiRequest.name();
                            // The response body from `parseBody` is handed to the module
                            // registered under this constant's name. A missing module or a parse
                            // failure throws, which lands in the catch below.
                            result = (T) ModuleManager.getInstance().getModule(name).parse(context, config, parseBody(response));
                        } catch (Exception e) {
                            // 捕捉类型转换过程中产生的异常
                            e.printStackTrace();
                            // A parse failure is turned into a bare `VolleyError`, so the error
                            // listener is called instead of the success listener.
                            return Response.error(new VolleyError());
                        }
                        // Cache headers are parsed from the response so that Volley's cache entry
                        // follows the server's caching headers.
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

                    }
                };
            } else {
                request = new GetRequest<T>(context, url, errorListener, listener) {
                    @Override
                    protected Response<T> parseNetworkResponse(NetworkResponse response) {
                        T result = null;
                        try {
                            String name = apiRequest.name();
                            // Same lookup and parse as the POST branch; the GET path differs only
                            // in how the request is sent.
                            result = (T) ModuleManager.getInstance().getModule(name).parse(context, config, parseBody(response));
                        } catch (Exception e) {
                            // 捕捉类型转换过程中产生的异常
                            e.printStackTrace();
                            return Response.error(new VolleyError());
                        }
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

                    }
                };
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 创建读取本地请求的Request
     */
    public <T> ResultRequest<T> createRequest(final Context context, final QueryType queryType,
                                              Listener<Result<T>> listener, final RequestData config) {
        // No network is involved here; the listener gets whatever the named module produces from
        // local data.
        return new LocalDataRequest<T>(context, listener) {
            @Override
            public Result<T> parseResponse(Object data) {
                T t = null;
                try {
                    String name = queryType.name();
                    // The module is passed null instead of a body, and the `data` argument is
                    // ignored. On failure `t` stays null but is still delivered as a success.
                    t = (T) ModuleManager.getInstance().getModule(name).parse(context, config, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Result.success(t);
            }
        };
    }

    /**
     * 创建请求的Request
     */
    @SuppressWarnings("unchecked")
    public <T> TypedRequest<T> createRequest(Context context, ApiRequest apiRequest, Listener<Result<T>> listener,
                                             ErrorListener errorListener, RequestData config) {
        TypedRequest<T> request = null;
        // 创建网络请求的request
        if (apiRequest instanceof RequestType) {
            // The `Request` from the network overload is cast to `TypedRequest`; a null from a
            // failed build passes through as null.
            return (TypedRequest<T>) createRequest(context, apiRequest, errorListener, listener, config);
            // 创建读本地的request
        } else if (apiRequest instanceof QueryType) {
            return (TypedRequest<T>) createRequest(context, (QueryType) apiRequest, listener, config);
        }
        // Reached only when the request is neither a `RequestType` nor a `QueryType`, and then
        // null is returned.
        return request;
    }

}
