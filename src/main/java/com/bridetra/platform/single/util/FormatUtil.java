package com.bridetra.platform.single.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The one helper of this name that DateUtils, where the others stand, lacks: the encoding that
 * PreferenceStore keeps its secure items in.
 */
public class FormatUtil {

	/** A preference value as PreferenceStore keeps it encoded (Base64 of its UTF-8 text). */
	public static String encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/** The text that encode kept; a value that is not Base64 reads as "". */
	public static String decode(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
