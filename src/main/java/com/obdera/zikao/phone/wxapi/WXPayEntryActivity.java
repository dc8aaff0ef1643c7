/*
 * Shows the result of a WeChat Pay request and reports it back to the app when the user leaves.
 * The SDK passes responses through handleIntent to onResp, which sets the result text and
 * paySuccess. onBackPressed runs from the back key or the title bar's left button. It broadcasts
 * that flag locally under an action prefixed with the package name.
 */
package com.obdera.zikao.phone.wxapi;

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
	 * This is read once, when the class loads, so later config changes never reach this activity.
	 */
	private static final String appId = ConfigManager.getInstance()
			.getConfig().getProperty("wxappid");

	private IWXAPI api;
	private TextView resultText;
	/**
	 * It stays false unless a pay response with ERR_OK arrives, so leaving before any response
	 * reports failure.
	 */
	private boolean paySuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		resultText = (TextView) findViewById(R.id.tvWXPayResult);

		titleBar.setTitle("微信支付结果");
		titleBar.showLeftButton();
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.onBackPressed();
			}
		});

		api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("WXPayEntryActivity", String.format("openId=%s,transaction=%s.",
				req.openId, req.transaction));
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		// type 5: pay response
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				resultText.setText("微信支付成功!");
				paySuccess = true;
			}
			else {
				resultText.setText("微信支付失败!错误码:" + String.valueOf(resp.errCode));
				paySuccess = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Receivers must register for this exact package-specific action with
		// LocalBroadcastManager to get the flag.
		Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
		intent.putExtra("WXPayResult", paySuccess);
		// This is sent on every back press, whether or not a pay response came.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

		super.onBackPressed();
	}
}
