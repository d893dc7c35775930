package com.bridetra.platform.single.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a nickname to letters, digits, underscores and Chinese characters: anything else typed or
 * pasted is dropped.
 */
public class NicknameFilter implements InputFilter {

	public NicknameFilter(Context context) {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		StringBuilder kept = new StringBuilder();
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				kept.append(c);
			} else {
				changed = true;
			}
		}
		return changed ? kept.toString() : null;
	}
}
