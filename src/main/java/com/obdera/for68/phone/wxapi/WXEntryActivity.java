/*
 * Receives WeChat SDK callbacks for a share request. onCreate and onNewIntent hand the launching
 * intent to the SDK, which calls onReq or onResp on this activity. onResp notifies observers of a
 * fixed content URI, shows a toast chosen by the error code, logs the matching string resource and
 * closes the activity.
 */
package com.obdera.for68.phone.wxapi;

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
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Fixed URI that onResp notifies on every response, so listeners registered on it learn that a
	 * callback arrived, whatever its outcome.
	 */
	public static Uri callbackUri = Uri.parse("content://observer/wxcallback");

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, ConfigManager.getInstance().getProperties().getProperty("wxappid"), false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("weibo", req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		// 在回调页面向observer发送通知
		this.getContentResolver().notifyChange(callbackUri, null);

		// result holds a string resource id that is used only in the log line. For example,
		// ERR_USER_CANCEL logs the cancel resource id and shows a warning toast.
		int result = 0;
		switch (resp.errCode) {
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

		LogUtil.info("WXEntryActivity--微信回调消息", "code" + resp.errCode + "result" + result);

		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest launch before the SDK parses it.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
