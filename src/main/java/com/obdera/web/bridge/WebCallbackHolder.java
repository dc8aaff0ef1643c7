package com.obdera.web.bridge;

import android.content.Context;

import com.obdera.web.model.WebPageInfo;

/**
 * Holds one global navigator; openPage does nothing until setHandler is called.
 */
public class WebCallbackHolder {

	private static WebNavigator handler;

	public static void setHandler(WebNavigator webNavigator){
		handler = webNavigator;
	}


	public static void openPage(Context context, WebPageInfo postListPageInfo) {
		if(handler!=null){
			handler.openPage(context,postListPageInfo);
		}
	}
}
