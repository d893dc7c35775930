package com.bridetra.platform.util;

import java.math.BigDecimal;

public class MathUtil {

	/**
	 * The value rounded to scale decimals with the given BigDecimal rounding mode.
	 */
	public static double round(double value, int scale, int roundingMode) {
		return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).doubleValue();
	}
}
