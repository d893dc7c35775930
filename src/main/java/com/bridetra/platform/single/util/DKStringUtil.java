package com.bridetra.platform.single.util;

/**
 * String checks of the download code.
 */
public class DKStringUtil {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
