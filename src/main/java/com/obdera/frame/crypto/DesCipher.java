/*
 * Encrypts bytes with DES under the DES_KEY config value, read once when the instance is built;
 * the output is raw bytes, not Base64.
 */
package com.obdera.frame.crypto;

import com.obdera.frame.account.ConfigManager;

/**
 * 用配置文件中DES_KEY加密（算法同DesUtil）
 */
public class DesCipher {

	private final String key;

	public DesCipher() {
		key = ConfigManager.getInstance().getValue("DES_KEY");
	}

	public byte[] encrypt(byte[] data) throws Exception {
		return DesUtil.cipher(javax.crypto.Cipher.ENCRYPT_MODE, key).doFinal(data);
	}
}
