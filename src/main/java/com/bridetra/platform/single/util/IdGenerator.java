package com.bridetra.platform.single.util;

import java.util.Random;

/**
 * Makes the ids of the orders the cashier starts: the given number of digits, the first never 0.
 */
public class IdGenerator {

	private static final Random RANDOM = new Random();

	public static String generateId(int length) {
		StringBuilder id = new StringBuilder();
		id.append(1 + RANDOM.nextInt(9));
		while (id.length() < length) {
			id.append(RANDOM.nextInt(10));
		}
		return id.toString();
	}
}
