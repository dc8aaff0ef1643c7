/*
 * Receives the payment result that the WeChat SDK delivers to this activity, shows it in a text
 * view and reports it to the rest of the app when the user leaves. onCreate and onNewIntent both
 * pass the incoming intent to IWXAPI.handleIntent, which calls back onReq or onResp on this
 * handler. onResp stores the outcome in paySuccess. onBackPressed, reached by the back key or the
 * title bar's left button, broadcasts that flag locally under the action
 * "<package>.action.WXPayResult" with the boolean extra "WXPayResult".
 */
package com.obdera.jianshe.phone.wxapi;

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
 * Read once, at class initialisation, so the ConfigManager properties must already be loaded when
 * this activity is first used.
 */
private static final String appId = ConfigManager.getInstance().getProperties().getProperty(
            "wxappid");
    private IWXAPI wxApi;
    private TextView resultView;
    /**
     * Starts as false, so leaving before any pay response arrives broadcasts a failure.
     */
    private boolean paySuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        resultView = (TextView) findViewById(R.id.tvWXPayResult);

        this.titleBar.setTitle("微信支付结果");
        this.titleBar.showLeftButton();

        // Sends the title bar button through onBackPressed so that it also broadcasts the result.
        this.titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.onBackPressed();
            }
        });

        wxApi = WXAPIFactory.createWXAPI(this, appId);
        // Placed after resultView is assigned, because onResp writes to that view.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that first
        // created the activity.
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
        // Only pay responses change the view or the flag; any other response type is only logged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                resultView.setText("微信支付成功!");
                paySuccess = true;
            } else {
                resultView.setText("微信支付失败!" + "错误码:" + String.valueOf(resp.errCode));
                paySuccess = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
        // For example, errCode ERR_OK followed by a back press broadcasts WXPayResult=true.
        intent.putExtra("WXPayResult", paySuccess);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);

        super.onBackPressed();
    }
}
