/*
 * Hashes a string's GBK bytes with MD5 into 32 lowercase hex characters. Returns null for null
 * input or when the charset or algorithm is unavailable.
 */
package com.bridetra.platform.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5String(String pString) {
		if (pString != null)
			try {
				return md5Hex(pString.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		return null;
	}

	private static synchronized String md5Hex(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			byte[] hash = digest.digest();
			StringBuilder builder = new StringBuilder();
			// Each byte yields two characters, high nibble first: 0xA7 gives indices 10 and 7,
			// producing a7. The 0xFF mask keeps the shift from bringing in sign bits.
			for (int i = 0; i < hash.length; i++)
				builder
						.append("0123456789abcdef"
								.charAt((hash[i] & 0xFF) >> 4)).append(
								"0123456789abcdef"
										.charAt(hash[i] & 0xF));
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static char hexDigits[] = { 

        '0', '1', '2', '3', '4', '5', '6', '7', '8', 

        '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
