/*
 * Shortens text by a width measure in which wide characters count 1 and all others count 0.5. The
 * cut happens once the width before a character reaches the limit.
 */
package com.bridetra.platform.util;

public class TextEllipsizer {

	/**
	 * Ten narrow characters reach 4.0 after eight, so the result is the first eight plus "...".
	 * Eight narrow characters fit exactly and are returned unchanged.
	 */
	public static String ellipsize(String src){
		float measuredWidth = 0.0f;
		String result = src;

		for (int i = 0; i < src.length(); i++) {
			if (measuredWidth >= 4.0f) {
				result = result.substring(0, i) + "...";
				break;
			} else {
				char ch = src.charAt(i);
				if (CharWidth.isWideChar(ch))
					measuredWidth += 1.0f;
				else if (CharWidth.isHalfWidthChar(ch))
					measuredWidth += 0.5f;
				else
					measuredWidth += 0.5f;
			}
		}

		return result;
	}

	/**
	 * The limit is 6.0 with a ".." suffix. Twelve narrow characters end the loop unchanged, while
	 * thirteen are cut to twelve plus "..".
	 */
	public static String ellipsizeNarrow(String src) {
		float measuredWidth = 0.0f;
		String result = src;

		// An 11-character string made only of narrow characters is returned unchanged
		if (src.length() == 11) {
			boolean isAll = true;
			for (int i = 0; i < src.length(); i++) {
				if (!CharWidth.isNarrowChar(src.charAt(i))) {
					isAll = false;
					break;
				}
			}
			if (isAll)
				return result;
		}

		for (int i = 0; i < src.length(); i++) {
			if (measuredWidth >= 6.0f) {
				result = result.substring(0, i) + "..";
				break;
			} else {
				char ch = src.charAt(i);
				if (CharWidth.isWideChar(ch))
					measuredWidth += 1.0f;
				else if (CharWidth.isHalfWidthChar(ch))
					measuredWidth += 0.5f;
				else
					measuredWidth += 0.5f;
			}
		}

		return result;
	}

}
