package com.tencent.smtt.export.external.extension.interfaces;

/**
 * Stand-in for Tencent X5's IX5WebViewExtension (com.tencent.smtt.export.external.extension): the
 * X5 core's own web view features. That core is not here, so WebView.getX5WebViewExtension()
 * answers null.
 */
public interface IX5WebViewExtension {
}
