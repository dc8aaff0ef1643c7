package com.tencent.smtt.export.external.extension.proxy;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/**
 * Stand-in for Tencent X5's ProxyWebViewClientExtension (com.tencent.smtt.export.external.extension):
 * the base an app extends to get the X5 core's own callbacks; with no X5 core here, none comes.
 */
public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {
}
