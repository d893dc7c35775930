package com.bridetra.platform.single.f;

/**
 * The file a game's package is downloaded to: named after its download address.
 */
public class FileNameUtil {
	public static String getApkFileName(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		return Integer.toHexString(url.hashCode()) + ".apk";
	}
}
