package com.obdera.frame.request;

/**
 * Observer of a request or data source. A request reports success through {@link #onSuccess()}
 * and failure through {@link #onError(Throwable)}.
 * <p>
 * Observers are written under several method names: onSuccess, onComplete, onDataChanged and
 * onLoaded are one event, and onError, onFailure, onDataFailed and onLoadFailed are one event. Each
 * default hands on to the next name, so an observer overrides one of them and receives the event.
 */
public interface DataObserver {

    /**
     * An override of onSuccess ends the chain, so onComplete, onDataChanged and onLoaded run only
     * if it calls on.
     */
    default void onSuccess() {
        onComplete();
    }

    default void onComplete() {
        onDataChanged();
    }

    default void onDataChanged() {
        onLoaded();
    }

    /**
     * End of the success chain; does nothing by default.
     */
    default void onLoaded() {
    }

    default void onError(Throwable error) {
        onFailure(error);
    }

    default void onFailure(Throwable error) {
        onDataFailed(error);
    }

    default void onDataFailed(Throwable error) {
        onLoadFailed(error);
    }

    /**
     * End of the failure chain; does nothing by default.
     */
    default void onLoadFailed(Throwable error) {
    }
}
