/*
 * Runs the order request off the main thread and hands the resulting PayReq to the payment SDK.
 * onPreExecute creates and registers the IWXAPI and fires onStart. doInBackground fetches and
 * parses the prepay data through PayHttpUtil and PayRequestBuilder. onPostExecute sends the
 * request and fires onFinish, using the api field set in onPreExecute.
 */
package com.obdera.wxpay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付任务
 * 
 */
public class WxPayTask extends AsyncTask<String, Integer, PayReq> {

	private Context context;
	private IWXAPI api;
	private String appId;// 微信应用ID
	PayListener listener;

	/**
	 * 支付回调监听
	 * 
	 * @param context
	 * @param appId
	 * @param listener
	 */
	public WxPayTask(Context context, String appId,
			PayListener listener) {
		this.context = context;
		this.appId = appId;
		this.listener = listener;
	}

	/**
	 * 子类实现，表示要执行的任务。在execute(Params...)被调用后，在onPreExecute()完成后立即执行。这个步骤将通知后台事件
	 * 
	 * @param params
	 * @return
	 */
	@Override
	protected PayReq doInBackground(String... params) {
		return requestPayReq(params);
	}

	/**
	 * 发送支付请求
	 * 
	 * @param payReq
	 *            支付请求参数
	 */
	@Override
	protected void onPostExecute(PayReq payReq) {
		sendPayRequest(payReq);
	}

	/**
	 * 请求参数
	 * 
	 * @param params
	 * @return
	 */
	protected PayReq requestPayReq(String... params) {
		// params must hold at least eight strings, in this order: hostUrl, key, sid, totalFee,
		// ltime, platformSource, version, signKey. Only the first four are checked for emptiness.
		PayReq payReq = null;
		// 验证参数有效性
		if ((!TextUtils.isEmpty(params[0])) && (!TextUtils.isEmpty(params[1]))
				&& (!TextUtils.isEmpty(params[2]))
				&& (!TextUtils.isEmpty(params[3]))) {
			// 请求，获取json格式的返回数据
			String orderUrl = PayHttpUtil.buildOrderUrl(params[0], params[1],
					appId, params[2], params[3], params[4], params[5],
					params[6], params[7]);
			String jsonPrepay = PayHttpUtil.httpGet(orderUrl);
			if (!TextUtils.isEmpty(jsonPrepay)) {
				Log.v("WXPay",jsonPrepay);
				payReq = PayRequestBuilder.buildPayReq(jsonPrepay);
			} else {
				Log.e("WXPay", "doInBackground:payReq = null!");
			}
		}

		return payReq;
	}

	/**
	 * 发起支付请求
	 * 
	 * @param payReq
	 */
	protected void sendPayRequest(PayReq payReq) {
		if (null != payReq) {
			api.sendReq(payReq);
		} else {
			Log.e("WXPay", "onPostExecute:payReq = null!");
		}
		// onFinish runs whether or not a request was sent, while onStart fires only when the
		// installed app supports payment.
		if (null != listener) {
			listener.onFinish();
		}
	}

	/**
	 * 任务开始
	 * 
	 */
	@Override
	protected void onPreExecute() {
		// None of these branches cancels the task, so doInBackground still runs after a toast or a
		// log.
		if (null != context && !TextUtils.isEmpty(appId)) {
			api = WXAPIFactory.createWXAPI(context, appId);
			if (null != api && api.isWXAppInstalled()) {
				// 是否支持支付（微信支付所需的最低API版本）
				boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
				if (isPaySupported) {
					// 将该app注册到微信
					api.registerApp(appId);
					if (null != listener) {
						listener.onStart();
					}
				} else {
					Toast.makeText(context, "您的微信版本过低不支持支付功能!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "您尚未安装微信!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Log.e("WXPay", "[WXTask]context==null||TextUtils.isEmpty(mAppId)");
		}
	}
}
