package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent X5's HttpAuthHandler (com.tencent.smtt.export.external.interfaces): answers
 * a server's request for HTTP authentication.
 */
public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    boolean useHttpAuthUsernamePassword();
}
