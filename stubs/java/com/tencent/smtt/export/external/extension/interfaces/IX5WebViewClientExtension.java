package com.tencent.smtt.export.external.extension.interfaces;

/**
 * Stand-in for Tencent X5's IX5WebViewClientExtension (com.tencent.smtt.export.external.extension):
 * the callbacks that only the X5 browser core makes. That core is not here (the stand-in WebView
 * runs on android.webkit.WebView), so none is ever made.
 */
public interface IX5WebViewClientExtension {
}
