package com.bridetra.platform.single.gameplus.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks downloaded packages, and reads the channel a package was built for: the name of an entry
 * META-INF/dkchannel_ID in the game's own APK.
 */
public class ApkVerifier {
	private static final String CHANNEL_ENTRY = "META-INF/dkchannel_";

	/** The channel id built into the game's APK, or "" when it has none. */
	public static String getChannelId(Context context) {
		ZipFile apk = null;
		try {
			apk = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(CHANNEL_ENTRY)) {
					return name.substring(CHANNEL_ENTRY.length());
				}
			}
		} catch (Exception e) {
			// no readable APK: no channel in it
		} finally {
			try {
				if (apk != null) {
					apk.close();
				}
			} catch (Exception e) {
				// closing only
			}
		}
		return "";
	}

	/** Whether the file is a package Android can read. */
	public static boolean isValidApk(String path, Context context) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	public static boolean verify(String path, Context context) {
		return isValidApk(path, context);
	}
}
