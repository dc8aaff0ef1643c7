/*
 * Delegates to Md5Util.md5Utf8, the same call Encryptor makes.
 */
package com.obdera.tracking.util;

import com.obdera.frame.crypto.Md5Util;

/**
 * 签名摘要：UTF-8 字节的 MD5，十六进制
 */
public class SignEncoder {

	public static String encode(String text) {
		return Md5Util.md5Utf8(text);
	}
}
