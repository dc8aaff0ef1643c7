/*
 * Builds a signed order-request URL and fetches it with an HTTP GET. buildOrderUrl puts the order
 * fields into a query map and adds an MD5 digest named pkey, computed over those fields plus two
 * secret strings. It then hands the map to StringUtil.buildUrl. httpGet sends that URL with an
 * authorization header, using a new client from createHttpClient on each call, and returns the
 * body as text. All methods are static and share no state.
 */
package com.obdera.wxpay;

import android.text.TextUtils;
import android.util.Log;

import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求类
 * 
 */
public class PayHttpUtil {
	/**
	 * Get请求
	 * 
	 * @param url
	 * @return
	 */
	public static String httpGet(String url) {
		// Stays null on every failure path (empty url, non-200 status, empty body or any
		// exception), so callers need only a null or empty check.
		String result = null;
		if (url != null && url.length() != 0) {
			HttpClient client = createHttpClient();
			HttpGet request = new HttpGet(url);
			request.setHeader("authorization",
					DeviceInfo.getAuthorization());
			try {
				HttpResponse response = client.execute(request);

				// Any status other than exactly 200, including other 2xx codes, is logged and
				// yields null.
				if (response.getStatusLine().getStatusCode() != 200) {
					Log.e("WXPayer",
							"httpGet fail, status code = "
									+ response.getStatusLine().getStatusCode());
				} else {
					byte[] entityByte = EntityUtils.toByteArray(response
							.getEntity());
					if (entityByte == null || entityByte.length == 0) {
						return result;
					}
					// The bytes are decoded with the platform default charset.
					result = new String(entityByte);
				}
			} catch (Exception e) {
				Log.e("WXPayer", "httpGet exception, e = " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.e("WXPayer", "httpGet, url is null");
		}

		return result;
	}

	/**
	 * 创建HttpClient
	 */
	@SuppressWarnings("deprecation")
	private static HttpClient createHttpClient() {
		DefaultHttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			// 设置基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// 设置HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			// Any setup failure falls back to a client with default settings, so the caller always
			// gets a non-null client.
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * 创建订单请求连接
	 * 
	 * @param hostUrl
	 * @param key
	 * @param appId
	 * @param sid
	 * @param totalFee
	 * @param ltime
	 * @param platformSource
	 * @param version
	 * @param signKey
	 */
	public static String buildOrderUrl(String hostUrl, String key,
			String appId, String sid, String totalFee, String ltime,
			String platformSource, String version, String signKey) {
		String strReq = null;
		// Only appId, sid and totalFee are checked. If any is empty, the method returns null, and
		// httpGet then treats that as an empty url.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(sid)
				&& !TextUtils.isEmpty(totalFee)) {
			Map<String, String> params = new HashMap<String, String>();
			// The timestamp is read once and used both as the time query value and inside the
			// digest, so the two always match.
			String time = DateUtil.formatDateTime(new Date());
			params.put("time", time);
			params.put("appid", appId);
			params.put("ltime", ltime);
			params.put("platformSource", platformSource);
			params.put("sid", sid);
			params.put("totalFee", totalFee);
			params.put("version", version);
			// The digest input is a plain concatenation in this exact order, and reordering it
			// changes the hash. key and signKey appear only here, never in the query. A null
			// version or platformSource is appended as the text "null". Example: appId "a1", sid
			// "s2", totalFee "100", time T, signKey "k", version "3", platformSource "p" and key
			// "z" give "a1s2100" + T + "k3pz".
			StringBuilder pkey = new StringBuilder();
			pkey.append(appId);
			pkey.append(sid);
			pkey.append(totalFee);
			pkey.append(time);
			pkey.append(signKey);
			pkey.append(version);
			pkey.append(platformSource);
			pkey.append(key);
			params.put("pkey", Md5Util.md5Utf8(pkey.toString()));
			strReq = StringUtil.buildUrl(hostUrl, params);
		} else {
			Log.e("WXPay", String.format("param has null.appid=%s,sid=%s,totalFee=%s", appId,sid,totalFee));
		}
		return strReq;
	}
}
