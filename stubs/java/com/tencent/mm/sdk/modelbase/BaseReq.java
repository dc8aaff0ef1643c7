package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk): a request between an app and
 * WeChat, read from the extras WeChat puts in the intent it sends.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
