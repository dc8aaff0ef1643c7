/*
 * Static helpers that turn a string into its MD5 digest as lowercase hex, format a Date as a
 * "yyyy-MM-dd HH:mm:ss" string, and join a base address with key=value pairs into a query URL.
 * Failures are swallowed: the helpers return null or an empty string.
 */
package com.obdera.acc.classroom.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 通用的工具类
 */
public class CommonUtils {
	/**
	 * MD5加密
	 * 
	 * @param s
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes("UTF-8"));
			byte[] digestByte = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0, j = digestByte.length; i < j; i++) {
				// Each byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a".
				// The 16-byte digest therefore always yields 32 characters.
				if (Integer.toHexString(0xFF & digestByte[i]).length() == 1) {
					sb.append("0").append(
							Integer.toHexString(0xFF & digestByte[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & digestByte[i]));
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached only when hashing throws, for example when s is null, so callers must
		// handle null.
		return null;

	}

	/**
	 * 格式化日期时间
	 * 
	 * @param date
	 */
	public static String formatDate(Date date) {
		// The value stays empty if format throws, for example on a null date.
		String formatDateStr = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatDateStr = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatDateStr;
	}

	/**
	 * 合成url
	 * 
	 * @param action
	 * @param params
	 */
	public static String buildUrl(String action, Map<String, String> params) {
		if (action == null || params == null) {
			return "";
		}
		String url = "";
		StringBuffer sb = new StringBuffer();
		sb.append(action).append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Keys and values are appended as given; only spaces are escaped, below.
			sb.append(entry.getKey() + "=" + entry.getValue());
			sb.append("&");
		}
		url = sb.toString();
		if (url.endsWith("&")) {
			url = url.substring(0, url.length() - 1);
		}
		// For example, "/s" with {q=a b} gives "/s?q=a%20b". An empty map leaves the trailing "?".
		url = url.replaceAll(" ", "%20");
		return url;
	}
}
