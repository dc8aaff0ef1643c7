package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's stand-in's side of the app's frame.crypto: Md5Util's signature digest, RequestCodec's
 * password and reply-data encoding, and DesCipher's request parameters (paramValue), with the keys the settings
 * file gives.
 */
final class Codec {
	/** The settings key whose value keys RequestCodec (AES/ECB/PKCS5Padding, key = MD5 of it, Base64). */
	static final String KEY = "AES_KEY";

	/** Md5Util.md5Utf8: lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What RequestCodec.encodePassword sends for this password. */
	static String encodePassword(Properties settings, String password) {
		return aes(settings, Cipher.ENCRYPT_MODE, password);
	}

	/** Data that RequestCodec.decodeRequestData turns back into {@code text}. */
	static String encodeRequestData(Properties settings, String text) {
		return aes(settings, Cipher.ENCRYPT_MODE, text);
	}

	/** The text that AnalysisRequestBuilder.appendEncodedParams sent as paramValue (DesCipher, Base64 with . - _). */
	static String decodeParamValue(Properties settings, String value) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(settings.getProperty("DES_KEY").getBytes(StandardCharsets.UTF_8), 8), "DES"));
			byte[] data = Base64.getDecoder().decode(value.replace(".", "+").replace("-", "/").replace("_", "="));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String aes(Properties settings, int mode, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] key = MessageDigest.getInstance("MD5").digest(settings.getProperty(KEY).getBytes(StandardCharsets.UTF_8));
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
