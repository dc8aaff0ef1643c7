/*
 * Exposes a method to page JavaScript that opens customer service through the global
 * WebCallbackHolder navigator.
 */
package com.obdera.web.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptBridge {

	private Context context;

	public JavaScriptBridge(Context context) {
		this.context = context;
	}


	/**
	 * 联系客户
	 */
	@JavascriptInterface
	public void goToCustomerService() {
		WebCallbackHolder.openCustomerService(context);
	}

}
