/*
 * Encrypts passwords and decrypts reply fields with AesUtil, reading the AES_KEY config value on
 * every call.
 */
package com.obdera.frame.crypto;

import com.obdera.frame.account.ConfigManager;

/**
 * 接口数据的加解密：AES（见AesUtil），密钥为配置文件中的AES_KEY
 */
public class RequestCodec {

	/**
	 * 解密接口返回的paramValue等字段；无法解密时返回""
	 */
	public static String decodeRequestData(String data) {
		try {
			return AesUtil.decrypt(key(), data);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure prints a trace and returns "", which callers cannot tell apart from a
			// decrypted empty string.
			return "";
		}
	}

	public static String decode(String data) {
		return decodeRequestData(data);
	}

	/**
	 * 加密登录密码
	 */
	public static String encodePassword(String password) {
		try {
			return AesUtil.encrypt(key(), password);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String key() {
		return ConfigManager.getInstance().getValue("AES_KEY");
	}
}
