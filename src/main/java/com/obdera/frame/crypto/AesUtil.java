/*
 * Encrypts and decrypts strings and files with AES, keyed by the MD5 of the key text. Every public
 * method builds a fresh Cipher through cipher(). The stream methods push bytes through crypt(),
 * which reads 8 KB chunks, finishes the cipher and closes the output. They differ on failure:
 * encrypt and reencryptFile print the error, remove what they wrote and return false, while
 * decryptFile lets exceptions reach its caller.
 */
package com.obdera.frame.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为key的UTF-8字节的MD5（16字节）；字符串密文为Base64
 */
public class AesUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String key, String text) throws Exception {
		return Base64Encoder.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)));
	}

	public static String decrypt(String key, String text) throws Exception {
		// The MIME decoder skips line breaks and trim drops surrounding whitespace, so wrapped or
		// padded Base64 text still decodes.
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(java.util.Base64.getMimeDecoder().decode(text.trim()));
		return new String(plain, UTF8);
	}

	/**
	 * 加密流写入文件，成功返回true
	 */
	public static boolean encrypt(InputStream in, File file, String key) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				crypt(cipher(Cipher.ENCRYPT_MODE, key), in, out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removing the file leaves no partially encrypted output behind after a failure.
			file.delete();
			return false;
		}
	}

	public static boolean encryptStreamToFile(InputStream in, File file, String key) {
		return encrypt(in, file, key);
	}

	/**
	 * 解密文件写入out（覆盖原内容）；密钥不对时抛出BadPaddingException
	 */
	public static boolean decryptFile(File in, final RandomAccessFile out, String key) throws Exception {
		InputStream is = new FileInputStream(in);
		try {
			// Truncating first keeps bytes from a longer earlier content from trailing the new
			// plaintext.
			out.setLength(0);
			crypt(cipher(Cipher.DECRYPT_MODE, key), is, new OutputStream() {
				@Override
				public void write(int b) throws java.io.IOException {
					out.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws java.io.IOException {
					out.write(b, off, len);
				}
			});
		} finally {
			is.close();
			out.close();
		}
		return true;
	}

	/**
	 * 把用oldKey加密的视频文件vdf改为用key加密，完成后删除密钥文件vkf
	 */
	public static boolean reencryptFile(File vkf, File vdf, String oldKey, String key) {
		// Writing to a sibling file keeps vdf intact until the whole re-encryption has gone
		// through.
		File tmp = new File(vdf.getPath() + ".tmp");
		try {
			InputStream in = new FileInputStream(vdf);
			OutputStream out = new FileOutputStream(tmp);
			try {
				Cipher enc = cipher(Cipher.ENCRYPT_MODE, key);
				// Plaintext from the old key flows straight into a CipherOutputStream under the
				// new key; crypt closing that stream finishes the new encryption and closes the
				// temp file.
				crypt(cipher(Cipher.DECRYPT_MODE, oldKey), in, new javax.crypto.CipherOutputStream(out, enc));
			} finally {
				in.close();
			}
			// The original is replaced only once the copy is complete; a failed delete or rename
			// returns false without touching vkf.
			if (!vdf.delete() || !tmp.renameTo(vdf)) {
				return false;
			}
			// vkf is removed only after vdf holds the ciphertext under the new key.
			vkf.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	private static void crypt(Cipher cipher, InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			// update returns null while less than a full block is buffered, so nothing is written
			// for that chunk.
			byte[] part = cipher.update(buf, 0, n);
			if (part != null) {
				out.write(part);
			}
		}
		// doFinal adds padding when encrypting and checks and strips it when decrypting, so a
		// padding failure surfaces here as an exception.
		out.write(cipher.doFinal());
		// Closing here also closes the caller's stream, which reencryptFile relies on to finish
		// its CipherOutputStream.
		out.close();
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// MD5 always yields 16 bytes, so key text of any length gives a 128-bit AES key.
		cipher.init(mode, new SecretKeySpec(Md5Util.digest(key.getBytes(UTF8)), "AES"));
		return cipher;
	}
}
