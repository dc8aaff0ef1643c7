/*
 * Computes MD5 digests of a string's bytes in the platform default charset and renders byte arrays
 * as lowercase hexadecimal, two characters per byte, so a 16-byte digest becomes 32 characters;
 * md5Hex feeds the digest into toHex, while md5Bytes returns it raw, or null on failure.
 */
package com.obdera.chinaacc.phone.course.digest;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class Md5Utils {

	/**
	 * 盐
	 */
	static String SALT = "YOUR_SALT";

	/**
	 * 返回十六进制字符串
	 * 
	 */
	private static String byteToHex(byte b) {
		// A negative byte is shifted into 0 to 255 before being split into high and low nibbles;
		// for example -1 becomes 255, giving 15 and 15 and so "ff", while 10 gives "0a".
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * 转换字节数组为十六进制字符串
	 * 
	 */
	public static String toHex(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 进行md5加密
	 * @param pwd 需要加密的字符串
	 * @return 加密串
	 */
	public static String md5Hex(String pwd) {
		String hex = null;
		try {
			// If the digest step throws, hex still holds this copy of the input, so the input text
			// is returned unhashed; a null input throws on this line and null is returned.
			hex = new String(pwd);
			hex = Md5Utils.toHex(MessageDigest.getInstance("MD5").digest(
					hex.getBytes()));
		} catch (Exception err) {
			err.printStackTrace();
		}
		return hex;
	}

	/**
	 * 返回md5摘要字节
	 */
	public static byte[] md5Bytes(String pwd) {
		byte[] digest = null;
		try {
			String s = new String(pwd);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			digest = messageDigest.digest(s.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}
}
