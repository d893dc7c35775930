package com.bridetra.platform.single.util;

/**
 * A preference key, and whether its value is stored encrypted.
 */
public interface PrefKey {
	String getKey();

	boolean isEncrypted();
}
