/*
 * DES decryption of Base64 text, plus the package-private cipher factory DesCipher shares for
 * encryption.
 */
package com.obdera.frame.crypto;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding；密钥取其UTF-8字节的前8位（不足补0），密文为Base64
 */
public class DesUtil {

	static final Charset UTF8 = Charset.forName("UTF-8");

	public static String decrypt(String data, String key) throws Exception {
		// MIME decoding tolerates line breaks in the Base64 input.
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(java.util.Base64.getMimeDecoder().decode(data.trim()));
		return new String(plain, UTF8);
	}

	static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// copyOf truncates or zero-fills to the 8 bytes DES needs: key "abc" becomes its 3 bytes
		// then 5 zero bytes, and a 10-byte key loses its last 2.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8), "DES"));
		return cipher;
	}
}
