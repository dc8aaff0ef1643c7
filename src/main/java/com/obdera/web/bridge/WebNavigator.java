/*
 * Navigation callbacks that WebCallbackHolder forwards to, for opening home, a page, login or
 * registration.
 */
package com.obdera.web.bridge;

import android.content.Context;

import com.obdera.web.model.WebPageInfo;

public interface WebNavigator {

	void openHome(Context context);

	void openPage(Context context, WebPageInfo pageInfo);

	void openLogin(Context context);

	void openRegister(Context context);
}
