/*
 * Turns byte arrays and UTF-8 strings into MD5 digests written as hex text. toHexString does the
 * byte-to-hex formatting for md5Hex and for FileUtil, while md5OfString uses its own formatting
 * that yields the same lowercase result.
 */
package com.bridetra.platform.single.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对字符进行md5编码的工具类 
 */
public final class Md5Util {

	private Md5Util() {
		super();
	}

	/**
	 * @param byteData
	 *            加密的目标数据
	 * @param isUpCase
	 *            是否转换为大写
	 * @return 返回md5加密后的字符串
	 */
	public static String md5Hex(byte[] byteData, boolean isUpCase) {
		String md5Str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(byteData);
			md5Str = toHexString(md.digest(), "", isUpCase);
		} catch (NoSuchAlgorithmException e) {
		}

		return md5Str;
	}

	public static String toHexString(byte[] bytes, String separator, boolean isUpCase) {
		StringBuilder sb = new StringBuilder();
		String s;
		for (byte b : bytes) {
			// Masking with 0xFF maps a signed byte to 0–255, and one digit is padded with 0, so
			// byte 5 gives "05" and byte -1 gives "ff"; the separator follows every byte, the last
			// included.
			s = Integer.toHexString(0xFF & b);
			if (isUpCase) {
				s = s.toUpperCase();
			}
			if (s.length() == 1) {
				sb.append("0");
			}
			sb.append(s).append(separator);
		}

		return sb.toString();
	}

	public static String md5OfString(String str) {
		if (null != str) {
			try {
				return md5Bytes(str.getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	private static synchronized String md5Bytes(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// ORing with 0xFFFFFF00 always yields eight hex digits and substring(6) keeps the
				// last two, so byte 0x0a gives "ffffff0a" then "0a" with no length check needed.
				sb.append(Integer.toHexString(0xFF & digest[i] | 0xFFFFFF00)
						.substring(6));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
