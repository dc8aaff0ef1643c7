/*
 * Starts QQ or WeChat sign-in using the app ids given at construction. Each method stops early
 * when its id is empty or the client app is missing. Results arrive through the listener or
 * WeChat's own response, not as return values.
 */
package com.obdera.chinaacc.phone.login.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.social.QQChecker;
import com.obdera.frame.widget.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class LoginByOtherPoint {

	private Context context;
	private String qqAppId;
	private String wxAppId;
	private static String tag = "LoginbyOtherPoint";

	public LoginByOtherPoint(Context context, String qqAppId, String wxAppId) {
		super();
		this.context = context;
		this.qqAppId = qqAppId;
		this.wxAppId = wxAppId;
	}

	/**
	 * The context must be an Activity, because it is cast for the install check and for the login
	 * call; any other context throws ClassCastException.
	 */
	public void loginByQQ(Tencent tencent, final IUiListener loginListener) {
		if (TextUtils.isEmpty(this.qqAppId)) {
			LogUtil.error(tag, "没有qq的APPId");
			return;
		}
		//判断手机上是否未安装QQ
		if (QQChecker.isNotInstalled((Activity) context)) {
			ToastUtil.showToast(context, "请安装QQ");
			return;
		}
		Tencent.createInstance(qqAppId, context).login(((Activity) context), "all", loginListener);
	}

	public void loginByWeChat(IWXAPI api) {
		if (TextUtils.isEmpty(this.wxAppId)) {
			LogUtil.error(tag, "没有微信的APPid");
		} else {
			if (api == null) {
				// When no api is passed in, one is built from wxAppId with signature checking on.
				api = WXAPIFactory.createWXAPI(this.context, this.wxAppId, true);
			}
			if(!api.isWXAppInstalled()){
				ToastUtil.showToast(context, "请安装微信");
				return;
			}
			api.registerApp(this.wxAppId);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat sends this state string back in its response, so the reply can be matched to
			// this login.
			req.state = "carjob_wx_login";
			api.sendReq(req);
		}
	}
}
