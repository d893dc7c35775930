/*
 * Serializable holder for an app's package name, signature and md5 strings with plain accessors;
 * all three start null until set, and toString prints them in that order.
 */
package com.bridetra.platform.single.gameplus.mode;

import java.io.Serializable;

/**
 * 应用基本信息
 * 
 */
public class GPBaseInfo implements Serializable {

	private String packageName;
	private String signature;
	private String md5;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	@Override
	public String toString() {
		return "GPBaseInfo [packageName=" + packageName + ", signature="
				+ signature + ", md5=" + md5 + "]";
	}

}
