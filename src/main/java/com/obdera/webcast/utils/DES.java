package com.obdera.webcast.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB/PKCS5）解密，密文为Base64文本，密钥取前8字节
 */
public class DES {
	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(decryptKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		byte[] data = cipher.doFinal(Base64.decode(decryptString, Base64.DEFAULT));
		return new String(data, "UTF-8");
	}
}
