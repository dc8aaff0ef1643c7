package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent X5's IX5WebChromeClient (com.tencent.smtt.export.external.interfaces); only
 * its CustomViewCallback (ends a page's full-screen view) is used.
 */
public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
