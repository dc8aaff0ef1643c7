package com.obdera.tracking.util;

import com.obdera.frame.crypto.Md5Util;

/**
<<<<<<< HEAD
 * 请求签名的编码：签名串的MD5
=======
 * 签名摘要：UTF-8 字节的 MD5，十六进制
>>>>>>> main
 */
public class SignEncoder {

	public static String encode(String text) {
		return Md5Util.md5Utf8(text);
	}
}
