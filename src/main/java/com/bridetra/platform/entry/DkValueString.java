/*
 * Pairs a string with a flag; the setters store values as given, and nothing here encrypts
 * anything or checks the flag.
 */
package com.bridetra.platform.entry;

import com.bridetra.platform.util.DkNoProguard;

// 其中value为值，ifEncrypt为是否已加密
public class DkValueString implements DkNoProguard {
	String value;
	/**
	 * Defaults to false, so a new instance reports its value as not encrypted until setIfEncrypt
	 * is called.
	 */
	boolean ifEncrypt;
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return the ifEncrypt
	 */
	public boolean getIfEncrypt() {
		return ifEncrypt;
	}
	/**
	 * @param ifEncrypt the ifEncrypt to set
	 */
	public void setIfEncrypt(boolean ifEncrypt) {
		this.ifEncrypt = ifEncrypt;
	}
}
