package com.bridetra.platform.single.network.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of games from the white-list (request 299) and version-update (request 300) answers: the
 * games of the white list that this device has, and the ones of them with a newer version.
 * One version of the code keeps the games in items as GameItem, the other in entries as Entry; an
 * answer fills both lists with the same Entry objects.
 */
public class DownloadItem extends ResponseData {

	public List<GameItem> items = new ArrayList<GameItem>();
	public List<Entry> entries = new ArrayList<Entry>();

	public class GameItem {
		public String gameId;
		public String packageName;
		public CharSequence appName;
		public String versionName;
		public String versionCode;
		public String version;
		public String downloadUrl;
		public String apkMd5;
		public String extraInfo;
		public String operateCode;
	}

	public class Entry extends GameItem {
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray games = json.optJSONArray("games");
		for (int i = 0; games != null && i < games.length(); i++) {
			JSONObject game = games.getJSONObject(i);
			Entry entry = new Entry();
			entry.gameId = game.optString("gid");
			entry.packageName = game.optString("pkgname");
			entry.appName = game.optString("gname");
			entry.versionName = game.optString("version");
			entry.version = entry.versionName;
			entry.versionCode = game.optString("versioncode");
			entry.downloadUrl = game.optString("dlurl");
			entry.apkMd5 = game.optString("apkMd5", null);
			items.add(entry);
			entries.add(entry);
		}
	}
}
