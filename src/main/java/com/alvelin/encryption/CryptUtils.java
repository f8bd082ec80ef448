/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode, carried as Base64 with optional URL
 * encoding. The key string's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes long,
 * as getString's output is.
 */
package com.alvelin.encryption;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with Base64 text, keyed from the app key; both ends of the WinsMedia API use it.
 */
public class CryptUtils {
	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	/**
	 * The cipher key for an app key: the first 16 hex digits of its MD5.
	 */
	public static String getString(String appKey) {
		return MD5.MD5Encode(appKey).substring(0, 16);
	}

	public static String encrypt(String text, String key, boolean urlEncode) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			String base64 = Base64.getEncoder().encodeToString(out);
			return urlEncode ? URLEncoder.encode(base64, "UTF-8") : base64;
		} catch (Exception e) {
			// Every failure, from a wrong key length to bad padding, surfaces as
			// IllegalArgumentException with the cause attached.
			throw new IllegalArgumentException("encrypt failed", e);
		}
	}

	public static String decrypt(String text, String key, boolean urlEncoded) {
		try {
			String base64 = urlEncoded ? URLDecoder.decode(text, "UTF-8") : text;
			// The MIME decoder tolerates line breaks inside the Base64, and trim drops surrounding
			// whitespace.
			byte[] in = Base64.getMimeDecoder().decode(base64.trim());
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("decrypt failed", e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
