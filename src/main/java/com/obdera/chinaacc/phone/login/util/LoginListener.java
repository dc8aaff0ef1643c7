package com.obdera.chinaacc.phone.login.util;

/**
 * Callback for a login request. onFinish is called after either outcome.
 */
public interface LoginListener<T> {
    /**
     * 请求成功时回调
     *
     * @param date 请求得到的数据
     */
    void onSuccess(T date);

    /**
     * 请求成功，但请求的结果是错误
     *
     * @param t 错误说明
     */
    void onError(T t);

    /**
     * 不论成功与否都会回调
     */
    void onFinish();
}
