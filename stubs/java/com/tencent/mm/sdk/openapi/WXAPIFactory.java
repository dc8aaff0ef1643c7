package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk): makes the app's link to
 * WeChat (see WXApiImpl for how it answers).
 */
public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored here, unlike the WeChat SDK, which keeps the app id and
     * uses the flag to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context);
    }

    private WXAPIFactory() {
    }
}
