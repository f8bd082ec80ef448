/*
 * Lowercase 40-character hex SHA-1 of the text's UTF-8 bytes, through Digest.
 */
package com.alvelin.encryption;

public class SHA1 {
	public static String SHA(String text) {
		return Digest.hex("SHA-1", text);
	}
}
