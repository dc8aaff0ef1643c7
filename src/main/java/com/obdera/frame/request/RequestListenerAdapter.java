package com.obdera.frame.request;

/**
 * A {@link DataObserver} to subclass for the events one needs; the others do nothing.
 */
public class RequestListenerAdapter implements DataObserver {
}
