/*
 * Hosts a web page for an instalment Alipay purchase and turns the page's completion call into a
 * native Alipay payment. The order amount comes from the launching intent and is used both to
 * build the page address and to sign the payment request. The page calls huabeiPayFinished through
 * the bridge registered in setupWebView, which starts an AlipayPayer whose result comes back to
 * onSuccess or onFailure.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.network.AlipaySignRequest;
import com.obdera.chinaacc.phone.shopping.util.ShoppingNavigator;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.log.LogUtil;
import com.obdera.alipay.AlipayPayer;

public class AliFQPayWebActivity extends BaseWebActivity implements AlipayPayer.AlipayListener {


    @Override
    public void setupWebView() {
        JavaScriptInterface jsi = new JavaScriptInterface();
        // The second argument is the global name the page's script uses to reach
        // huabeiPayFinished.
        webView.addJavascriptInterface(jsi, "JavaScriptInterface");
    }

    @Override
    public String getUrl() {
        // Reads orderMoney, so the amount is only present once initData has run.
        return ShoppingApi.createAliFqOrder(activity, UserSession.getUid(), orderMoney);
    }

    @Override
    protected void initData() {
        super.initData();
        orderMoney = getIntent().getStringExtra("orderMoneyStr");
    }

    @Override
    public void handleUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    @Override
    public void onSuccess() {
        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
        // Opens the main screen on its second tab, then closes this page; onFailure only shows a
        // toast and leaves the page open.
        ShoppingNavigator.openMainTab(this);
        finish();
    }

    @Override
    public void onFailure() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();
    }

    String orderMoney = "";

    public class JavaScriptInterface {
        @JavascriptInterface
        public void huabeiPayFinished(String s) {
            LogUtil.debug("request", "分期：" + s);
            // The string from the page is passed on with the order amount and a fixed 1 to build
            // the signed payment request.
            AlipayPayer alipayer = new AlipayPayer(AliFQPayWebActivity.this,
                    new AlipaySignRequest(AliFQPayWebActivity.this, s, orderMoney, 1));
            alipayer.setListener(AliFQPayWebActivity.this);
            alipayer.start();
        }

    }
}
