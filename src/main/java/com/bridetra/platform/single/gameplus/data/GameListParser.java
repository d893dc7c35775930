/*
 * Turns the server's JSON reply to a game-list request into a DownloadListResponse. The status
 * fields errorcode, errormsg and tag are copied first. Only when errorcode is 0 and a games array
 * is present is each entry mapped, field by field, into a GameItem through JsonHelper, whose
 * getters fill absent keys with empty strings or 0. Parse failures are printed, and whatever was
 * filled in up to that point is returned.
 */
package com.bridetra.platform.single.gameplus.data;

import com.bridetra.platform.single.gameplus.bean.DownloadListResponse;
import com.bridetra.platform.single.gameplus.bean.DownloadResponse;
import com.bridetra.platform.single.gameplus.bean.GameItem;
import com.bridetra.platform.single.util.DKStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListParser {
	/**
	 * Never returns null, because the response object is built before any parsing. On a
	 * JSONException the caller gets it with only the fields set before the failure.
	 */
	public static DownloadResponse parseGameList(String jsonStr) {
		DownloadListResponse response = null;

		try {
			response = new DownloadListResponse();

			JSONObject jsonObject = new JSONObject(jsonStr);
			// These three keys are mandatory: getInt and getString throw when one is missing. That
			// skips the rest and leaves the response with its status fields unset.
			int code = jsonObject.getInt("errorcode");
			String error = jsonObject.getString("errormsg");
			String tag = jsonObject.getString("tag");

			response.setTag(tag);
			response.setErrorCode(code);
			response.setErrorMessage(error);

			if (code == 0) {
				if (jsonObject.has("games")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("games");
					List<GameItem> gameList = new ArrayList<GameItem>();
					// One bad entry ends the whole loop, for example a non-numeric autoinstall
					// value that makes optInt throw. Because setGameList comes after the loop,
					// none of the games parsed before it are kept.
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject gameJsonObject = jsonArray.getJSONObject(i);
						GameItem gameItem = new GameItem();
						String gameId = JsonHelper.getInstance().optString(
								gameJsonObject, "gid");
						String iconUrl = JsonHelper.getInstance().optString(
								gameJsonObject, "gicon");
						String name = JsonHelper.getInstance().optString(
								gameJsonObject, "gname");
						String packageName = JsonHelper.getInstance().optString(
								gameJsonObject, "pkgname");
						String packageSize = JsonHelper.getInstance().optString(
								gameJsonObject, "pkgsize");
						String downloadUrl = JsonHelper.getInstance().optString(
								gameJsonObject, "dlurl");
						String version = JsonHelper.getInstance().optString(
								gameJsonObject, "version");
						String versionCode = JsonHelper.getInstance().optString(
								gameJsonObject, "versioncode");
						String bgUrl = JsonHelper.getInstance().optString(
								gameJsonObject, "bgurl");
						String promotion = JsonHelper.getInstance().optString(
								gameJsonObject, "promotion");
						int replaceOtherVersion = JsonHelper.getInstance().optInt(
								gameJsonObject, "replace_other");
						int autoInstall = JsonHelper.getInstance().optInt(gameJsonObject,
								"autoinstall");
						int cellularEble = JsonHelper.getInstance().optInt(
								gameJsonObject, "iscellularable");
						String pushIcon = JsonHelper.getInstance().optString(
								gameJsonObject, "pushicon");
						String pushBg = JsonHelper.getInstance().optString(
								gameJsonObject, "pushbg");
						
						gameItem.setGameId(gameId);
						gameItem.setName(name);
						gameItem.setIconUrl(iconUrl);
						gameItem.setPackageName(packageName);
						gameItem.setPackageSize(packageSize);
						gameItem.setDownloadUrl(downloadUrl);
						gameItem.setVersion(version);
						// An absent or empty versioncode is stored as "0" so that later integer
						// parsing has a number. For example, a missing key yields "" from
						// optString, which becomes "0".
						gameItem.setVersionCode(DKStringUtil.isEmpty(versionCode)?"0":versionCode);
						gameItem.setBgUrl(bgUrl);
						gameItem.setPromotion(promotion);
						gameItem.setAutoInstall(autoInstall);
						gameItem.setReplaceOther(replaceOtherVersion);
						gameItem.setCellularAble(cellularEble);
						gameItem.setPushIcon(pushIcon);
						gameItem.setPushBg(pushBg);
						
						gameList.add(gameItem);
					}
					response.setGameList(gameList);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return response;

	}

}
