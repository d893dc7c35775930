package com.bridetra.platform.single.util;

/**
 * A preference value for PreferenceStore, and whether it is to be stored encoded.
 */
public class SecureValue {

	private final String value;
	private final boolean encrypted;

	public SecureValue(String value, boolean encrypted) {
		this.value = value;
		this.encrypted = encrypted;
	}

	public String getValue() {
		return value;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
}
