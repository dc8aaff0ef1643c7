package com.obdera.frame.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * A request of a given type that its observers watch: {@link #execute()} builds the request and
 * runs it; its result is kept for {@link #getResult()}, then the observers hear of it on the main
 * thread. The observer setters are several names for one (set replaces, register adds).
 */
public abstract class ObservableRequest<R> implements Response.ErrorListener {

    protected ApiRequest requestType;
    protected RequestData config;
    protected R result;
    /**
     * Observers are called in the order they were registered.
     */
    private final List<DataObserver> observers = new ArrayList<DataObserver>();

    public ObservableRequest(ApiRequest requestType) {
        this.requestType = requestType;
    }

    /**
     * The request to run; null when it cannot be built, which reaches the observers as an error.
     */
    protected abstract TypedRequest<R> buildRequest();

    public void execute() {
        TypedRequest<R> request = buildRequest();
        if (request == null) {
            // A request that is not built reaches the observers as a VolleyError naming the type;
            // requestType must not be null here.
            onErrorResponse(new VolleyError("no request built for " + requestType.name()));
        } else {
            request.execute();
        }
    }

    public void start() {
        execute();
    }

    public void reload() {
        execute();
    }

    public void setParams(RequestData config) {
        this.config = config;
    }

    public void setObserver(DataObserver observer) {
        // Drops every earlier observer, including ones added by registerObserver.
        observers.clear();
        registerObserver(observer);
    }

    public void setListener(DataObserver observer) {
        setObserver(observer);
    }

    public void setDataObserver(DataObserver observer) {
        setObserver(observer);
    }

    public void registerObserver(DataObserver observer) {
        // Null and an observer already present are ignored, so one observer never hears an event
        // twice.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public R getResult() {
        return result;
    }

    public R getData() {
        return getResult();
    }

    protected void deliver(R result) {
        // Stored before notifying, so an observer can read it through getResult in its callback.
        this.result = result;
        // A copy, so an observer may register or replace observers from its callback without a
        // ConcurrentModificationException.
        for (DataObserver observer : new ArrayList<DataObserver>(observers)) {
            observer.onSuccess();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        for (DataObserver observer : new ArrayList<DataObserver>(observers)) {
            // An error leaves the last result in place.
            observer.onError(error);
        }
    }
}
