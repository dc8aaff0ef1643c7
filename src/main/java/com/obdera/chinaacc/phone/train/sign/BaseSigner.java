/*
 * Signs a request parameter map in a fixed order of steps. sign() builds a string list from the
 * map, computes a signature from that list, writes the signature back into the same map, then
 * turns the whole map, signature included, into a query string. Subclasses supply the three
 * abstract steps. The caller's map is changed in place.
 */
package com.obdera.chinaacc.phone.train.sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class BaseSigner {

	/**
	 * 组建参数列表
	 */
	public abstract ArrayList<String> buildParamList(Map<String, Object> data);

	/**
	 * 计算签名
	 */
	public abstract String computeSign(List<String> list);

	/**
	 * 添加签名到参数中
	 */
	public abstract void putSign(Map<String, Object> data, String sign);

	/**
	 * 签名并返回url query String
	 */
	public String sign(Map<String, Object> data) {
		List<String> paramList = buildParamList(data);
		String sign = computeSign(paramList);
		// Must run before buildQueryString so the signature entry appears in the returned string.
		putSign(data, sign);
		return buildQueryString(data);
	}

	public String stringify(Object obj) {
		if (obj == null || "null".equals(obj.toString()))
			obj = "";
		return String.valueOf(obj).trim();
	}

	/**
	 * 将map转成url query String
	 */
	public String buildQueryString(Map<String, Object> data) {
		String queryString = "";
		for (Object key : data.keySet()) {
			
			String value = "";
			try {
				// Keys containing this substring have their value URL-encoded as UTF-8. Every
				// other value is written raw after stringify trims it, e.g. a timestamp of 1700
				// gives timestamp=1700.
				if (key.toString().contains("Adress")) {
					String encode = URLEncoder
							.encode(data.get(key).toString(), "utf-8");
					queryString += "&" + key.toString() + "=" + encode;
					
					continue;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}

			value = stringify(data.get(key));

			queryString += "&" + key.toString() + "=" + value;
		}
		// Each pair was written with a leading '&', so dropping the first one leaves e.g. a=1&b=2.
		// Pair order follows the map's key iteration order.
		if (queryString.indexOf("&") == 0)
			queryString = queryString.substring(1);
		return queryString;
	}
}
