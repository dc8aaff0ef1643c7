package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's link to the WeChat app (com.tencent.mm.sdk). WeChat is looked up
 * among the installed packages (it is not there on this machine); no request is ever handed on,
 * so no sign-in or payment is answered by it. handleIntent reads an intent the way WeChat's
 * answer is read: only such an intent (a test's own) can carry a success.
 */
class WXApiImpl implements IWXAPI {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Registering needs WeChat itself.
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getWXAppSupportAPI() {
        // No WeChat API level is served here.
        return 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // There is no WeChat to carry the request.
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        final int type = extras.getInt("_wxapi_command_type", 0);
        if (type == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX || type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            BaseReq req = new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            };
            req.fromBundle(extras);
            handler.onReq(req);
            return true;
        }
        if (type == ConstantsAPI.COMMAND_SENDAUTH || type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                || type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every answer comes as a plain BaseResp, unlike the WeChat SDK, which builds
            // SendAuth.Resp or PayResp with their own fields.
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
