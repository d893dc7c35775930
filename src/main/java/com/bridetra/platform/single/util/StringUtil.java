/*
 * Static string helpers: number normalisation that throws NumberFormatException on empty or
 * non-positive input, left zero-padding or truncation to a fixed width, and checks against a fixed
 * set of five separators.
 */
package com.bridetra.platform.single.util;

public class StringUtil {
	private static String[] SEPARATORS = { ",", "#", ".", "_", "-" };
	public static final String SEPARATORS_TEXT = ", # . _ -";
	
	
	/**
	 * 格式化数字，过滤因输入错误带来的前后空格
	 */
	public static String normalizeNumber(String amount) {
		String result = null;
		float origin = Float.valueOf(requireNonEmpty(amount));
		// Values of 1 or more lose their fraction by int cast ("12.7" gives "12"); values between
		// 0 and 1 keep float text ("0.5"); zero or negatives leave result null, so requireNonEmpty
		// throws.
		if (origin >= 1) {
			result = Integer.toString((int) origin);
		}
		else if (origin > 0) {
			result = Float.toString(origin);
		}

		return requireNonEmpty(result);
	}
	
	public static String padLeft(String origin, int expectLength){
		if(origin == null){
			origin = "";
		}
		// Longer input keeps its rightmost characters ("12345" at 3 gives "345"); shorter input is
		// zero-filled on the left ("7" at 3 gives "007").
		if(origin.length() > expectLength){
			return origin.substring(origin.length() - expectLength);
		}
		else if(origin.length() == expectLength) {
			return origin;
		}
		else {
			StringBuilder result = new StringBuilder();
			for (int i=0;i<expectLength - origin.length();i++) {
				result.append("0");
			}
			result.append(origin);
			return result.toString();
		}
	}
	
	public static boolean hasSeparatorOrTooLong(String str){
		if (str.length() > 11) {
			return true;
		}
		for (int i = 0; i < SEPARATORS.length; i++) {
			if (str.contains(SEPARATORS[i])) {
				return true;
			}
		}
		return false;
	}
	//找一个未包含在str中的字符
	public static String findUnusedSeparator(String str){
		for(int i=0;i<SEPARATORS.length;i++){
			if(!str.contains(SEPARATORS[i])){
				return SEPARATORS[i];
			}
		}
		return null;
	}
	public static String requireNonEmpty(String str) {
		if (str == null || "".equals(str)) {
			throw new NumberFormatException();
		}
		return str;
	}
	public static boolean isNotEmpty(String str){
		if(str == null || "".equals(str)){
			return false;
		}
		return true;
		
	}
}
