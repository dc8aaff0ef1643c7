/*
 * Turns WeChat SDK share responses into user feedback. onCreate builds an IWXAPI with the
 * "wxappid" config value and passes it the launching intent, and onNewIntent does the same when
 * the activity is reused. The SDK then calls onReq or onResp. onResp notifies observers of
 * callbackUri, shows a toast chosen by the error code, logs the outcome and finishes.
 */
package com.obdera.zikao.phone.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Observers of this URI learn only that a response arrived; the outcome is not passed with the
     * change.
     */
    public static Uri callbackUri = Uri.parse("content://observer/wxcallback");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ConfigManager.getInstance()
                .getConfig().getProperty("wxappid"), false);
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {

        Log.e("weibo", req.toString());

    }

    @Override
    public void onResp(BaseResp resp) {
        // This runs before the switch, so observers fire for every response, whether it succeeded
        // or not.
        getContentResolver().notifyChange(callbackUri, null);
        int result;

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
            // Any code other than these three, such as a send failure, gets the generic failure
            // toast.
            default:
                result = R.string.wx_code_unknown;
                ToastHelper.showToastResource(this, ToastHelper.ToastType.WARNING, R.string.share_fail);

                break;
        }
        // result is a string resource id, so the log shows a number rather than the message text.
        LogUtil.info("WXEntryActivity--微信回调消息", "code" + resp.errCode + "result" + result);

        // The activity relays a single response and keeps no screen of its own.
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

}
