package com.obdera.frame.callback;

/**
 * Callback of an operation that starts, then succeeds with a result or fails with a message.
 * <p>
 * Callbacks are written under several method names. onStart, onLoading and onRequestStart are one
 * event, and onFailure, onError and onFail are one event: each default hands on to the next name,
 * so a callback overrides one of them and receives the event.
 */
public interface ResultCallback<T> {

    /**
     * Override one name per event: overriding two links in a chain cuts off the later one unless
     * the earlier calls it.
     */
    default void onStart() {
        onLoading();
    }

    default void onLoading() {
        onRequestStart();
    }

    default void onRequestStart() {
    }

    default void onSuccess(T result) {
    }

    /**
     * onFailure reaches onFail through onError, so a single onFail override receives all three
     * names.
     */
    default void onFailure(String message) {
        onError(message);
    }

    default void onError(String message) {
        onFail(message);
    }

    default void onFail(String message) {
    }

    default void onCancel() {
    }
}
