package com.bridetra.platform.single.util;

/**
 * A preference value, and whether it is to be stored encrypted.
 */
public interface PrefValue {
	String getValue();

	boolean isEncrypted();
}
