package com.bridetra.platform.single.gameplus.install;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.gameplus.database.AppDaoImpl;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.sdk.download.utils.PackageUtil;

import java.io.File;

/**
 * Installs a game that game-plus downloaded: the APK of the package's finished download goes to
 * the system's package installer, and the download leaves the list.
 */
public class GameInstaller {

	public static void install(String pkgname, Context context) {
		String path = new AppDaoImpl(context).resolvePath(context, pkgname);
		if (path == null || !new File(path).exists()) {
			Logger.getLogger("GamePlus").error("no downloaded APK of " + pkgname);
			return;
		}
		File apk = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(PackageUtil.getUriFromFile(apk, intent, context),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
