package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth): the answer to a QQ sign-in.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
