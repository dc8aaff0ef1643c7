package com.obdera.frame.api;

/**
 * A request type: the enums of request kinds (the frame's RequestType, the app's RequestType and
 * QueryType) implement it; the request factories tell them apart by class and look up the module
 * that parses the reply by {@link #name()}.
 */
public interface ApiRequest {

    /**
     * Enum constant name; it is also the key the parsing module is looked up by.
     */
    String name();
}
