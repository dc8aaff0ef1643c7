/*
 * Supplies the parent request with a Volley GET whose body is parsed into a typed list by a
 * registered module. The other public methods are plain names over the parent's observer
 * registration, execute and result list.
 */
package com.obdera.frame.data;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.account.AnalysisRequestBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.GetRequest;
import com.obdera.frame.request.TypedRequest;

import java.util.List;

/**
 * A list data source for an analysis-service request: it GETs the url AnalysisRequestBuilder builds
 * for the type and parses the reply with the module registered under the type's name. Adapters
 * observe it and read its items.
 */
public class BaseRequest<D> extends com.obdera.frame.request.BaseRequest<D> {

    public BaseRequest(RequestType requestType) {
        super(requestType);
    }

    @Override
    protected TypedRequest<List<D>> buildRequest() {
        final Context context = BaseApplication.appContext;
        String url = new AnalysisRequestBuilder(context).buildUrl(requestType);
        // This object is handed to GetRequest twice, so the request reports back to it.
        return new GetRequest<List<D>>(context, url, this, this) {
            @SuppressWarnings("unchecked")
            @Override
            protected Response<List<D>> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The module is looked up on every parse by requestType.name(); with none
                    // registered, the null module throws and is caught below.
                    Module module = ModuleManager.getInstance().getModule(requestType.name());
                    // Only the List cast is checked at run time; element types are not, so a
                    // module returning other element types fails later, when items are read.
                    List<D> items = (List<D>) module.parse(context, config, parseBody(response));
                    // Cache headers parsed from the reply let Volley's cache store this response.
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any parse failure, a missing module or a non-List result included, reaches
                    // listeners as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };
    }

    public void addObserver(DataObserver observer) {
        registerObserver(observer);
    }

    public void load() {
        execute();
    }

    public int getCount() {
        return getItemCount();
    }

    public D getItem(int position) {
        // Reads the parent's result list directly, so position must be below getCount.
        return result.get(position);
    }
}
