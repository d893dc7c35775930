package com.bridetra.platform.single.network.response.download;

import android.graphics.drawable.Drawable;

import com.bridetra.platform.single.item.ItemBase;
import com.bridetra.platform.single.network.response.DownloadItem.GameItem;

/**
 * A row of the installed-games page: an installed game the server lists with a newer version.
 * A row with a null gameId is drawn as up to date (its own icon, no download controls).
 */
public class DownloadItem extends ItemBase {
	public String gameId;
	public CharSequence gameName;
	public String packageName;
	/** The installed version, and the one the server offers. */
	public String version;
	public String newVersion;
	public String downloadUrl;
	public String iconUrl;
	public Drawable defaultIcon;
	/** The package's size in bytes, as decimal text. */
	public String size = "0";
	/** The offered version's code, and what it changes (empty: nothing to show). */
	public String versionCode;
	public String updateInfo = "";

	/**
	 * A row for a game of the version-update answer (request 300); installedVersion is the
	 * device's version name of the package.
	 */
	public static DownloadItem of(GameItem game, String installedVersion) {
		DownloadItem row = new DownloadItem();
		row.gameId = game.gameId;
		row.gameName = game.appName;
		row.packageName = game.packageName;
		row.version = installedVersion;
		row.newVersion = game.versionName;
		row.downloadUrl = game.downloadUrl;
		row.versionCode = game.versionCode;
		return row;
	}
}
