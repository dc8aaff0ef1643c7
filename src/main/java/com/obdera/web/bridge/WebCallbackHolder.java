package com.obdera.web.bridge;

import android.content.Context;

import com.obdera.web.model.WebPageInfo;

/**
 * Holds one global navigator; openPage and the other calls do nothing until setHandler is called.
 * The callers' WebNavigatorHolder, WebActionDispatcher, AccountNavigator and NavigationHelper are
 * this holder.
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

	public static void openLogin(Context context) {
		if(handler!=null){
			handler.openLogin(context);
		}
	}

	public static void openRegister(Context context) {
		if(handler!=null){
			handler.openRegister(context);
		}
	}

	/** The navigator's home page is the customer-service chat (ChatWebActivity). */
	public static void openCustomerService(Context context) {
		if(handler!=null){
			handler.openHome(context);
		}
	}
}
