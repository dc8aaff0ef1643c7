package com.obdera.frame.request;

/**
 * A {@link TypedRequest} whose listener receives a {@link Result}.
 */
public interface ResultRequest<T> extends TypedRequest<T> {
}
