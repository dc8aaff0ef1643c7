/*
 * Receives callbacks from the WeChat SDK for sign-in and sharing. onCreate and onNewIntent hand
 * the launching intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity.
 * onResp first notifies observers of wxCallbackUri. It then either broadcasts the openId of a
 * successful sign-in within this app, or shows a toast for a share outcome, and finishes the
 * activity in both cases.
 */
package com.obdera.chinaacc.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.app.util.ToastHelper.ToastType;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.chinaacc.phone.login.model.SessionToken;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 微信回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	/**
	 * Observers on this URI hear of every response, whatever its type or result.
	 */
	public static Uri wxCallbackUri = Uri
			.parse("content://observer/wxcallback");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from the "wxappid" config property.
		wxApi = WXAPIFactory.createWXAPI(this, ConfigManager.getInstance().getProperties()
				.getProperty("wxappid"), false);
		// Dispatches the intent's request or response to onReq or onResp below.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("weibo", req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		// This runs before any branching, so failed and cancelled responses also notify observers.
		this.getContentResolver().notifyChange(wxCallbackUri, null);
		int result = 0;

		int errCode = resp.errCode;
		// A sign-in answer goes to LoginActivity's WXLoginReceiver, which opens the account binding.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// A failed or cancelled sign-in broadcasts nothing; it only finishes the activity.
			if (errCode == BaseResp.ErrCode.ERR_OK) {
				Intent intent = new Intent("android.intent.action.WX_OPENID_SUCSS");
				// setPackage limits delivery to this app's own receivers.
				intent.setPackage(getPackageName());
				intent.putExtra("wxdate", new SessionToken(resp.openId));
				sendBroadcast(intent);
			}
			finish();
			// Returning here keeps sign-in answers out of the share toasts below.
			return;
		}
		switch (errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wx_code_success;
			ToastHelper.showToastResource(this, ToastType.SUCC,
					R.string.share_send_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wx_code_cancel;
			ToastHelper.showToastResource(this, ToastType.WARNING,
					R.string.share_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wx_code_deny;
			ToastHelper.showToastResource(this, ToastType.WARNING,
					R.string.share_non_authorized);
			break;
		default:
			result = R.string.wx_code_unknown;
			ToastHelper.showToastResource(this, ToastType.WARNING,
					R.string.share_fail);
			break;
		}
		// result holds a string resource id, so the log shows its number, not its text.
		LogUtil.info("WXEntryActivity--微信回调消息", "code" + errCode + "result"
				+ result);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest callback.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
