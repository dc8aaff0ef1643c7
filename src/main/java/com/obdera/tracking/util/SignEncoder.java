package com.obdera.tracking.util;

import com.obdera.frame.crypto.Md5Util;

/**
 * 请求签名的编码：签名串的MD5
 */
public class SignEncoder {

	public static String encode(String text) {
		return Md5Util.md5Utf8(text);
	}
}
