/*
 * Computes MD5 digests and renders them as lowercase hex; the string helpers all route through
 * md5Utf8, which hashes the UTF-8 bytes of the text.
 */
package com.obdera.frame.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5摘要，结果为32位小写十六进制
 */
public class Md5Util {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String md5Utf8(String text) {
		if (text == null) {
			// A null input yields "" instead of a digest, so md5Partial and the alias methods also
			// return "" for null.
			return "";
		}
		return toHex(digest(text.getBytes(UTF8)));
	}

	public static String md5(String text) {
		return md5Utf8(text);
	}

	public static String getMD5(String text) {
		return md5Utf8(text);
	}

	public static String md5Raw(String text) {
		return md5Utf8(text);
	}

	/**
	 * 取摘要的前len位
	 */
	public static String md5Partial(String text, int len) {
		String md5 = md5Utf8(text);
		// len 8 keeps the first 8 of the 32 hex digits; len 32 or more returns the whole digest; a
		// negative len makes substring throw.
		return len < md5.length() ? md5.substring(0, len) : md5;
	}

	public static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			// The checked lookup failure is rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The masks undo sign extension of the byte: 0xAB gives nibbles 0xa and 0xb, so it
			// appends "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
