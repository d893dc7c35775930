package com.bridetra.platform.single.util;

/**
 * The key of a preference that PreferenceStore may keep encoded: its name and whether its value is
 * stored encoded.
 */
public class SecureKey {

	private final String name;
	private final boolean encrypted;

	public SecureKey(String name, boolean encrypted) {
		this.name = name;
		this.encrypted = encrypted;
	}

	public String getName() {
		return name;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
}
