/*
 * Encodes bytes as one Base64 string; AesUtil uses it for its ciphertext.
 */
package com.obdera.frame.crypto;

/**
 * 标准Base64编码（带填充，不换行）
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
