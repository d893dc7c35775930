package com.bridetra.platform.util;

/**
 * How wide a character shows: wide (CJK and full-width forms), half-width forms, or narrow
 * (ASCII letters and digits).
 */
public class CharWidth {

	public static boolean isWideChar(char ch) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
				|| block == Character.UnicodeBlock.HANGUL_SYLLABLES
				|| (ch >= '\uff01' && ch <= '\uff60') || (ch >= '\uffe0' && ch <= '\uffe6');
	}

	public static boolean isHalfWidthChar(char ch) {
		return ch >= '\uff61' && ch <= '\uffdc';
	}

	public static boolean isNarrowChar(char ch) {
		return ch < 0x80 && Character.isLetterOrDigit(ch);
	}
}
