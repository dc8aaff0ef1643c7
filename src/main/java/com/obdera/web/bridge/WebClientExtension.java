package com.obdera.web.bridge;

import com.obdera.web.widget.X5WebView;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

/**
 * The X5 core's extra client callbacks for one X5WebView; it keeps the defaults of the proxy.
 */
public class WebClientExtension extends ProxyWebViewClientExtension {

	/**
	 * Overrides no callback, so the proxy's default behaviour stays in place.
	 */
	public WebClientExtension(X5WebView webView) {
	}
}
