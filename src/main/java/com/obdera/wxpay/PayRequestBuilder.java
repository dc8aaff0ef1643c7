/*
 * Turns the prepay response text into a PayReq for the payment SDK. The response is a JSON object
 * whose jsonBody field holds a second JSON text. parseOrderInfo reads that inner object into an
 * OrderInfo. buildPayReq then copies its fields, trimmed, into a new PayReq and logs them. Empty
 * input or any JSON parse error yields null.
 */
package com.obdera.wxpay;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付请求参数构建器
 * 
 */
public class PayRequestBuilder {
	public static PayReq buildPayReq(String jsonData) {
		PayReq payReq = null;
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// A missing jsonBody becomes "", which parseOrderInfo turns into null, so the
				// result stays null.
				String jsonBody = jsonObject.optString("jsonBody", ""); // jsonBody
				OrderInfo orderInfo = parseOrderInfo(jsonBody);
				if (null != orderInfo) {
					payReq = new PayReq();
					// Fields missing from the inner JSON hold "" rather than null, so these trim
					// calls cannot fail.
					payReq.appId = orderInfo.appId.trim(); // 微信开放平台审核通过的应用APPID
					payReq.partnerId = orderInfo.partnerId.trim(); // 微信支付分配的商户号
					payReq.prepayId = orderInfo.prepayId.trim(); // 预支付订单
					payReq.nonceStr = orderInfo.nonceStr.trim(); // 随机串，防重发
					payReq.timeStamp = orderInfo.timeStamp.trim(); // 时间戳，防重发
					// This value is never read from the JSON and is always the OrderInfo default
					// "Sign=WXPay".
					payReq.packageValue = orderInfo.packageValue.trim(); // 商家根据财付通文档填写的数据和签名
					payReq.sign = orderInfo.sign.trim(); // 商家根据微信开放平台文档对数据做的签名
					StringBuilder logInfo = new StringBuilder();
					logInfo.append("req.appId = ").append(payReq.appId)
							.append(",").append("req.partnerId = ")
							.append(payReq.partnerId).append(",");
					logInfo.append("req.prepayId = ").append(payReq.prepayId)
							.append(",").append("req.nonceStr = ")
							.append(payReq.nonceStr).append(" ,");
					logInfo.append("req.timeStamp = ").append(payReq.timeStamp)
							.append(",").append("req.packageValue = ")
							.append(payReq.packageValue).append(",");
					logInfo.append("req.sign = ").append(payReq.sign)
							.append(".");
					Log.v("WXPay", logInfo.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("WXPay", e.toString());
			}
		}
		return payReq;
	}

	/**
	 * 解析订单信息
	 */
	private static OrderInfo parseOrderInfo(String jsonBody) {
		OrderInfo orderInfo = null;
		if (!TextUtils.isEmpty(jsonBody)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonBody);
				// The object is created only after the inner text parses, so a malformed body
				// returns null rather than a half-filled object. Keys are matched in lower case;
				// for example, prepayid fills prepayId.
				orderInfo = new OrderInfo();
				orderInfo.partnerId = jsonObject.optString("partnerid", ""); // 微信支付分配的商户号
				orderInfo.appId = jsonObject.optString("appid", ""); // 应用APPID
				orderInfo.prepayId = jsonObject.optString("prepayid", ""); // 预支付订单
				orderInfo.timeStamp = jsonObject.optString("timestamp", ""); // 时间戳，防重发
				orderInfo.appSignature = jsonObject.optString("app_signature", "");
				orderInfo.nonceStr = jsonObject.optString("noncestr", ""); // 随机串，防重发
				orderInfo.sign = jsonObject.optString("sign", "");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("WXPayer", e.toString());
			}
		}
		return orderInfo;
	}
	
	static class OrderInfo {
		// 时间戳
		String timeStamp;
		// 商家向财付通申请的商家id
		String partnerId;
		String nonceStr;
		String appSignature;
		// 预支付订单
		String prepayId;
		// 商家根据文档填写的数据和签名
		String packageValue = "Sign=WXPay";
		// 微信分配的公众账号ID
		String appId;
		// 签名
		String sign;
	}
}
