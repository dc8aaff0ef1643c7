/*
 * Screen that shows the result of a payment made through the IWXAPI SDK and reports it to the rest
 * of the app. The SDK delivers the response to onResp through the intent passed in onCreate or
 * onNewIntent. A pay-type response sets the result text and paySuccess. Leaving by the back key or
 * the title-bar button broadcasts paySuccess locally, under an action built from the package name
 * plus .action.WXPayResult.
 */
package com.obdera.g12e.phone.wxapi;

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
 * 微信支付结果回调类
 * 
 */
public class WXPayEntryActivity extends BaseTitleActivity implements IWXAPIEventHandler {

	/**
	 * Read once when the class is loaded, so the ConfigManager properties must be available by
	 * then.
	 */
	private static final String wxAppId = ConfigManager.getInstance().getProperties().getProperty("wxappid"); // 微信应用ID

	private IWXAPI api;
	private TextView resultText;
	private boolean paySuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);

		resultText = (TextView) findViewById(R.id.tvWXPayResult);

		titleBar.setTitle("\u5fae\u4fe1\u652f\u4ed8\u7ed3\u679c");
		titleBar.showLeftButton();
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		api = WXAPIFactory.createWXAPI(this, wxAppId);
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
		Log.d("WXPayEntryActivity", String.format("openId=%s,transaction=%s.", req.openId, req.transaction));
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		// Responses of other types leave the text and paySuccess untouched.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				resultText.setText("\u5fae\u4fe1\u652f\u4ed8\u6210\u529f!");
				paySuccess = true;
			} else {
				resultText.setText("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25!\u9519\u8bef\u7801:" + String.valueOf(resp.errCode));
				paySuccess = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// paySuccess is false unless a successful pay response arrived, so leaving before any
		// response reports failure.
		Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
		intent.putExtra("WXPayResult", paySuccess);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

		super.onBackPressed();
	}
}
