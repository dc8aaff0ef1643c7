package com.obdera.frame.request;

/**
 * A request that a {@link BaseRequest} builds and runs: a network request joins the app's request
 * queue, a local one reads on a worker thread. Either way its listener is called on the main thread.
 */
public interface TypedRequest<T> {

    /**
     * Starts the request and returns at once; the result arrives later.
     */
    void execute();
}
