/*
 * Serializable bean holding a package name, a signature string and an md5 string. It has only a
 * default constructor, so every field is null until its setter is called.
 */
package com.bridetra.platform.single.gameplus.mode;

import java.io.Serializable;

public class PackageInfo implements Serializable {
	/**
	 * @字段 packageName 包名
	 * @字段 signature 签名
	 * @字段 md5
	 */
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
		// Prints under the label GPBaseInfo. Fields that were never set show as null.
		return "GPBaseInfo [packageName=" + packageName + ", signature="
				+ signature + ", md5=" + md5 + "]";
	}

}
