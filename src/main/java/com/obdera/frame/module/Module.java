package com.obdera.frame.module;

import android.content.Context;

import com.obdera.frame.data.RequestData;

/**
 * A module registered with {@link ModuleManager} under {@link #getName()}: a parser that turns a
 * reply (or, for a local query, nothing) into the result of a request.
 * <p>
 * Modules are written under several method names. parse, parseResponse, handle and query are one
 * operation: each default hands on to the next (query and parse to parseResponse, then handle),
 * so a module overrides one of them and every caller's name reaches it. getName falls back to
 * getRequestType for the modules that name themselves that way.
 */
public interface Module {

    /**
     * A module overriding neither getName nor getRequestType is named null.
     */
    default String getName() {
        return getRequestType();
    }

    default String getRequestType() {
        return null;
    }

    /**
     * Overriding parseResponse still serves parse and query callers; overriding handle serves all
     * four.
     */
    default Object parse(Context context, RequestData request, String response) {
        return parseResponse(context, request, response);
    }

    default Object parseResponse(Context context, RequestData request, String response) {
        return handle(context, request, response);
    }

    /**
     * End of the chain: a module overriding none returns null, which callers then cast.
     */
    default Object handle(Context context, RequestData request, String response) {
        return null;
    }

    /**
     * Query goes through parse, so a module overriding parse also serves query, but one overriding
     * query serves only query callers.
     */
    default Object query(Context context, RequestData request, String response) {
        return parse(context, request, response);
    }
}
