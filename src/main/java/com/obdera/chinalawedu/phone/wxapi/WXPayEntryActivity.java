/*
 * Displays the result of a WeChat payment and passes it back to the app on exit. onCreate sets up
 * the result layout and title bar, creates IWXAPI and lets handleIntent call back onResp with the
 * launching intent. Only pay-type responses change the text and the paySuccess flag. Leaving
 * through the back key or the title bar's left button goes through onBackPressed, which sends
 * paySuccess in a local broadcast before closing. If the user leaves before a pay response
 * arrives, it reports false.
 */
package com.obdera.chinalawedu.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.for68.phone.R;
import com.obdera.frame.account.ConfigManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseTitleActivity implements
        IWXAPIEventHandler {
    /**
     * This static field is filled once at class load, so later changes to the "wxappid" property
     * are not seen.
     */
    private static final String appId = ConfigManager.getInstance().getProperties()
            .getProperty("wxappid");

    private TextView resultText;
    /**
     * Starts false; each pay response overwrites it, so the latest one wins.
     */
    private boolean paySuccess;// 支付结果

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Looked up before handleIntent is called, since onResp sets this view's text.
        resultText = (TextView) findViewById(R.id.tvWXPayResult);

        // 标题栏
        titleBar.setTitle("微信支付结果");
        titleBar.showLeftButton();
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both exits share onBackPressed, so the result broadcast is sent either way.
                onBackPressed();
            }
        });

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXPayEntryActivity",
                String.format("openId=%s,transaction=%s.", req.openId,
                        req.transaction));
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        // 类型 5 为支付结果
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // A cancelled payment is reported as a failure like any non-ERR_OK code; for example,
            // errCode -2 shows 微信支付失败!错误码:-2.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                resultText.setText("微信支付成功!");

                paySuccess = true;
            } else {
                resultText.setText("微信支付失败!错误码:" + String.valueOf(resp.errCode));

                paySuccess = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The action depends on the package name, for example a.b.action.WXPayResult for package
        // a.b; listeners must register the same string through LocalBroadcastManager.
        Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
        // true, 支付成功, false, 支付失败
        intent.putExtra("WXPayResult", paySuccess);
        // Broadcast before super.onBackPressed finishes the screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        super.onBackPressed();
    }
}
