/*
 * Shows the outcome of a WeChat payment and reports it back to the app when the user leaves. The
 * SDK parses the launching intent in onCreate or onNewIntent and calls onResp, which sets the
 * result text and the paySuccess flag. onBackPressed then broadcasts that flag locally.
 */
package com.obdera.for68.phone.wxapi;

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

/**
 * 微信支付,充值结果回调
 */
public class WXPayEntryActivity extends BaseTitleActivity implements
		IWXAPIEventHandler {

	/**
	 * Read once, when the class is initialised, rather than once per activity instance.
	 */
	private static final String appId = ConfigManager.getInstance().getProperties()
			.getProperty("wxappid");

	private IWXAPI wxApi;
	private TextView resultText;
	/**
	 * Stays false until a pay response with ERR_OK arrives. A response of another type leaves it
	 * unchanged, so backing out before any pay response broadcasts false.
	 */
	private boolean paySuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		resultText = (TextView) findViewById(R.id.tvWXPayResult);
		titleBar.setTitle("微信支付结果");
		titleBar.hideRightButton();
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		Log.d("WXPayEntryActivity", String.format("openId=%s,transaction=%s.",
				req.openId, req.transaction));
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		/**
		 * 支付回调
		 */
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				resultText.setText("微信支付成功!");
				paySuccess = true;
			} else {
				resultText.setText("微信支付失败!错误码:" + resp.errCode);
				paySuccess = false;
			}
		}
	}

	@Override
	public void onBackPressed() {

		// The action is built from the package name, so only receivers registered locally for this
		// exact action string get the result, under the extra key WXPayResult.
		Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
		intent.putExtra("WXPayResult", paySuccess);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

		super.onBackPressed();
	}
}
