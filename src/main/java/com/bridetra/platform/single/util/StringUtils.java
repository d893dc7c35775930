package com.bridetra.platform.single.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * Text helpers of the cashier and the order ids.
 */
public class StringUtils {

	/** The longest user data a game may attach to an order. */
	private static final int USER_DATA_MAX_LENGTH = 32;

	public static boolean haveContent(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** The value, or "" for null, so that it can be joined into an order text. */
	public static String isValid(String str) {
		return str == null ? "" : str;
	}

	/**
	 * True when the game's user data can't travel with an order: longer than 32 characters, or
	 * holding anything but letters, digits, '_' and '-' (the order texts join their fields with
	 * separators such as '#').
	 */
	public static boolean checkUserData(String userData) {
		if (userData == null) {
			return false;
		}
		if (userData.length() > USER_DATA_MAX_LENGTH) {
			return true;
		}
		return !userData.matches("[A-Za-z0-9_\\-]*");
	}

	/**
	 * Fits a value into an order id field of the given width: shorter values are padded with
	 * '0' on the left, longer ones keep their first characters; null counts as "".
	 */
	public static String format(String value, int width) {
		String str = value == null ? "" : value;
		if (str.length() >= width) {
			return str.substring(0, width);
		}
		StringBuilder sb = new StringBuilder(width);
		for (int i = str.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(str).toString();
	}

	/**
	 * The price after a discount rate ("10.00" at "0.95" gives "9.50"), with two decimals; the
	 * price stays as it is when either is not a number.
	 */
	public static String discoutPrice(String price, String discount) {
		try {
			return new BigDecimal(price.trim()).multiply(new BigDecimal(discount.trim()))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return price;
		}
	}

	/** The label of a discount rate: "0.95" gives "9.5折", "0.80" gives "8折". */
	public static String changeDiscontName(String discount) {
		try {
			BigDecimal tenths = new BigDecimal(discount.trim()).multiply(BigDecimal.TEN)
					.stripTrailingZeros();
			return tenths.toPlainString() + "折";
		} catch (Exception e) {
			return "";
		}
	}

	/** True when the text is made of Chinese characters only (a real name). */
	public static boolean isAllChineseString(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/** Copies the text with the clipboard of API 11 and later; shows the hint when given. */
	public static void pasteToClipBoardNew(Activity activity, String text, String hint) {
		android.content.ClipboardManager cm = (android.content.ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
		showHint(activity, hint);
	}

	/** Copies the text with the clipboard of the older API; shows the hint when given. */
	@SuppressWarnings("deprecation")
	public static void pasteToClipBoardOld(Activity activity, String text, String hint) {
		android.text.ClipboardManager cm = (android.text.ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
		showHint(activity, hint);
	}

	private static void showHint(Activity activity, String hint) {
		if (hint != null) {
			Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
		}
	}
}
