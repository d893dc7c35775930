/*
 * Computes MD5 digests and renders bytes as two-digit hex, optionally in upper case.
 */
package com.bridetra.platform.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
	public static String md5Hex(byte[] input, boolean lowerThenUpper) {
		// Stays empty when no MD5 provider exists, so the caller gets an empty string rather than
		// an exception.
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(input);
			result = bytesToHex(md.digest(), "", lowerThenUpper);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes, String separator,
			boolean lowerThenUpper) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF stops sign extension, so byte -1 gives ff and not ffffffff. A
			// value such as 0x0A gives a, and the padding turns it into 0a.
			String hex = Integer.toHexString(b & 0xFF);
			if (lowerThenUpper) {
				hex = hex.toUpperCase();
			}
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex).append(separator);
		}
		return sb.toString();
	}

}
