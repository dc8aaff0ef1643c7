/*
 * Instalment payment page built on BaseWebActivity. The start URL is made from the user id and the
 * orderMoneyStr amount, every URL is loaded in the same WebView, and page script reports
 * completion through the bridge registered as JavaScriptInterface.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.tracking.util.StringChecker;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.util.ShoppingNavigator;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.log.LogUtil;

/**
* 分期付款
* */
public class FQPayWebActivity extends BaseWebActivity{

	String  orderMoney = "";

	@Override
	protected void initData() {
		super.initData();
		orderMoney=getIntent().getStringExtra("orderMoneyStr");
	}
	
	@Override
	public void setupWebView() {

		JavaScriptInterface object = new JavaScriptInterface();
		webView.addJavascriptInterface(object, "JavaScriptInterface");
	}
	
	@Override
	public String getUrl() {
		return ShoppingApi.createFqOrder(activity, UserSession.getUid(),orderMoney);
	}

	@Override
	public void handleUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	public class JavaScriptInterface {

		@JavascriptInterface
		public void fqPayFinished(String success) {
			LogUtil.debug("request", success);
			if (StringChecker.isValid(success)&&"ok".equals(success)) {
				ShoppingNavigator.openMainTab(FQPayWebActivity.this);
				finish();
			}
		}
	}
}
