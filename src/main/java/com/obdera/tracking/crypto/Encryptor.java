/*
 * Thin wrapper that passes the text unchanged to Md5Util.md5Utf8.
 */
package com.obdera.tracking.crypto;

import com.obdera.frame.crypto.Md5Util;

/**
 * 请求签名（pkey）的摘要：UTF-8 字节的 MD5，十六进制
 */
public class Encryptor {

	public static String encrypt(String text) {
		return Md5Util.md5Utf8(text);
	}
}
