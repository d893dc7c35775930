package com.bridetra.platform.single.util;

/**
 * Checks the mobile numbers that players type (11 digits, starting with 13 to 19).
 */
public class PhoneNumberUtil {

	public static boolean isIllegalNumber(String number) {
		return number == null || !number.matches("1[3-9]\\d{9}");
	}
}
