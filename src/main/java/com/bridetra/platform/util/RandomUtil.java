package com.bridetra.platform.util;

import java.util.Random;

public class RandomUtil {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

	/**
	 * A random string of the given length, of digits and lower-case letters.
	 */
	public static String randomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
