/*
 * Builds MD5 signatures over parameter maps and converts between bytes and hexadecimal text.
 * signParams sorts the keys, joins key=value pairs with "&" except the sign and sign_type keys,
 * appends the password and hashes the result with md5, which returns uppercase hex from toHex.
 * hexToBytes and combineNibbles go the other way, turning sixteen hex characters into eight bytes.
 */
package com.bridetra.platform.single.util2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SignUtil {

	private static Logger logger = Logger.getLogger(SignUtil.class.getName());

	private static SignUtil instance = new SignUtil();

	public static SignUtil getInstance() {
		return instance;
	}

	public static String signParams(Map<String, String> params, String pwd) {
		String result = null;
		List<String> keys = new ArrayList<String>(params.keySet());
		// 按照参数名按字典升序排列
		Collections.sort(keys);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			// Both excluded names match in any letter case; a null value is appended as the text
			// "null".
			if (key != null && !key.equalsIgnoreCase("sign")
					&& !key.equalsIgnoreCase("sign_type")) {
				sb.append(key + "=" + value + "&");
			}
		}
		// Drops the trailing "&", e.g. {b=2, a=1, sign=x} with pwd "k" becomes "a=1&b=2k"; if no
		// pair was appended, lastIndexOf gives -1 and substring throws.
		result = sb.toString().substring(0, sb.lastIndexOf("&"));
		result = result + pwd;
		return md5(result);

	}

	/**
	 * 字节数组转为大写十六进制字符串
	 */
	public static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);
		String temp = null;
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF keeps negative bytes in 0..255, and single digits get a leading 0,
			// so 0x0A becomes "0A" and -1 becomes "FF".
			temp = Integer.toHexString(0xFF & bytes[i]);
			if (temp.length() < 2) {
				sb.append(0);
			}
			sb.append(temp.toUpperCase());
		}
		return sb.toString();

	}

	public static byte combineNibbles(byte num1, byte num2) {
		// Each argument must be the character code of one hex digit; "0x" plus that digit decodes
		// to 0..15, and anything else throws NumberFormatException.
		byte b1 = Byte.decode(new StringBuilder("0x").append(
				new String(new byte[] { num1 })).toString());
		byte b2 = Byte.decode(new StringBuilder("0x").append(
				new String(new byte[] { num2 })).toString());
		// The first digit becomes the high four bits, e.g. '4' and 'F' give 0x40 ^ 0x0F = 0x4F,
		// and 'F','F' gives 255, which casts to -1.
		return (byte) (b1 << 4 ^ b2);
	}

	public static byte[] hexToBytes(String hexString) {
		// Always eight bytes: the input needs at least sixteen characters, and any characters past
		// the sixteenth are ignored.
		byte[] bytes = new byte[8];
		byte[] byte2 = hexString.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = combineNibbles(byte2[i * 2], byte2[i * 2 + 1]);
		}
		return bytes;
	}

	public static String md5(String src) {
		byte[] bytes = src.getBytes();
		try {
			bytes = src.getBytes("UTF-8");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			return toHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static void main(String[] args) {
		String md5 = md5("");
		System.out.println(md5);
	}

}
