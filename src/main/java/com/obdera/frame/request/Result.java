package com.obdera.frame.request;

/**
 * The result a request hands to its listener.
 */
public class Result<T> {

    private final T data;

    private Result(T data) {
        this.data = data;
    }

    /**
     * The only way to make a Result; data may be null.
     */
    public static <T> Result<T> success(T data) {
        return new Result<T>(data);
    }

    public T getData() {
        return data;
    }
}
