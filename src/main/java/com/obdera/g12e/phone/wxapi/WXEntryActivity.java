/*
 * Activity that receives callbacks from the IWXAPI SDK. onCreate builds the API from the wxappid
 * configuration property and hands it the launching intent, onNewIntent does the same for later
 * intents, and the SDK then calls onReq or onResp on this activity. onResp notifies observers of
 * callbackUri, shows a toast for the result code, logs the code with its matching string resource
 * and closes the activity.
 */
package com.obdera.g12e.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.for68.phone.R;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调类
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Observers registered on this URI through a ContentResolver are told each time a response
	 * arrives, whatever its result.
	 */
	public static Uri callbackUri = Uri.parse("content://observer/wxcallback");

	private IWXAPI api;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,
		        ConfigManager.getInstance().getProperties().getProperty("wxappid"),false);
		api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		Log.e("weibo", req.toString());
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// The notification goes out before the result is checked, so observers learn only that a
		// response arrived and must not read it as success.
		getContentResolver().notifyChange(callbackUri, null);
		int code = resp.errCode;
		int result;
		switch (code) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wx_code_success;
			ToastHelper.showToastResource(this, ToastHelper.ToastType.SUCC, R.string.share_send_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wx_code_cancel;
			ToastHelper.showToastResource(this, ToastHelper.ToastType.WARNING, R.string.share_cancel);
			
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wx_code_deny;
			ToastHelper.showToastResource(this, ToastHelper.ToastType.WARNING, R.string.share_non_authorized);
			
			break;
		default:
			result = R.string.wx_code_unknown;
			ToastHelper.showToastResource(this, ToastHelper.ToastType.WARNING, R.string.share_fail);
			break;
		}
		LogUtil.info("WXEntryActivity--\u5fae\u4fe1\u56de\u8c03\u6d88\u606f","code"+code+"result"+result);
		finish();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
