/*
 * Generic one-method callback that hands a single result of type T to its receiver.
 */
package com.obdera.chinaacc.phone.personal.settings;

public interface ResultCallback<T> {
    void onResult(T result);
}
