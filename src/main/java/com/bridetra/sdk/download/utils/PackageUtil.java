package com.bridetra.sdk.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Helpers for installing a downloaded game.
 */
public class PackageUtil {

	/**
	 * The uri that the installer opens the APK by, with the intent allowed to read it. It is the
	 * file's own uri: the SDK ships no content provider for its downloads.
	 */
	public static Uri getUriFromFile(File file, Intent intent, Context context) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return Uri.fromFile(file);
	}
}
