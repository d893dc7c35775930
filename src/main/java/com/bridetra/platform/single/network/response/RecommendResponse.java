package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.RecommendGameData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a recommend list (46: a page of the hot or best games, 54: the games with a lottery):
 * the games ("games") and the pointer games ("pointer_games"), each with the keys game_id,
 * game_name, game_icon_url, game_download_url, apk_name, apk_size, packagename, vercode,
 * downloaded, hdown_flag, hdown_apkname, dldesc.
 */
public class RecommendResponse extends ResponseData {

	private DKCrossRecommendData data;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		data = new DKCrossRecommendData();
		List<RecommendGameData> games = new ArrayList<RecommendGameData>();
		JSONArray list = json.optJSONArray("games");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			RecommendGameData game = new RecommendGameData();
			game.setGameId(g.optString("game_id"));
			game.setGameName(g.optString("game_name"));
			game.setIconUrl(g.optString("game_icon_url"));
			game.setDownloadUrl(g.optString("game_download_url"));
			game.setApkName(g.optString("apk_name"));
			game.setApkSize(g.optString("apk_size"));
			game.setPackageName(g.optString("packagename"));
			game.setVersionCode(g.optInt("vercode"));
			game.setDownloadCount(g.optString("downloaded"));
			game.setHdownFlag(g.optInt("hdown_flag"));
			game.setHdownApkName(g.optString("hdown_apkname"));
			game.setDownloadDesc(g.optString("dldesc"));
			games.add(game);
		}
		data.setCommonGamesList(games);
		List<DKPointerGameData> pointers = new ArrayList<DKPointerGameData>();
		list = json.optJSONArray("pointer_games");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			DKPointerGameData game = new DKPointerGameData();
			game.setGameId(g.optString("game_id"));
			game.setGameTitle(g.optString("game_name"));
			game.setGameImgUrl(g.optString("game_icon_url"));
			game.setGameDownloadUrl(g.optString("game_download_url"));
			game.setApkName(g.optString("apk_name"));
			game.setApkSize(g.optString("apk_size"));
			game.setPackageName(g.optString("packagename"));
			game.setVersionCode(g.optInt("vercode"));
			game.setSupportHDown(g.optInt("hdown_flag"));
			game.setHDownApkName(g.optString("hdown_apkname"));
			game.setDldesc(g.optString("dldesc"));
			pointers.add(game);
		}
		data.setPointerGameData(pointers);
	}

	public DKCrossRecommendData getData() {
		return data;
	}
}
