/*
 * MD5 and the package-private Digest helper, which SHA1 also uses, turn a string into the
 * lowercase hex digest of its UTF-8 bytes.
 */
package com.alvelin.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static String MD5Encode(String text) {
		return Digest.hex("MD5", text);
	}
}

class Digest {
	/**
	 * Lowercase hex digest of the UTF-8 bytes of text.
	 */
	static String hex(String algorithm, String text) {
		try {
			byte[] buf = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : buf) {
				// Masking with 0xff gives each byte a value of 0 to 255 and %02x pads it to two
				// digits, so an MD5 is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked since MD5, SHA-1 and UTF-8 are required on
			// every Java platform.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
