package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.item.PointerGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The games the platform recommends (request 44): the floating window's list, and the quit
 * dialog's flags, games or pointer game and more-games link.
 */
public class RecommendResponse extends BaseResponse {
	private CrossRecommendData recommendData;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		recommendData = new CrossRecommendData();
		recommendData.setSuspendShowType(json.optInt("suspendshowtype"));
		recommendData.setFlagShowExitData(json.optInt("flagshowexit"));
		recommendData.setFlagPointRecommend(json.optInt("flagpointrecommend"));
		recommendData.setMoreGameUrl(json.optString("moregameurl"));
		List<GameItem> games = new ArrayList<GameItem>();
		JSONArray list = json.optJSONArray("games");
		for (int i = 0; list != null && i < list.length(); i++) {
			games.add(new GameItem(list.getJSONObject(i)));
		}
		recommendData.setGames(games);
		JSONObject pointer = json.optJSONObject("pointergame");
		if (pointer != null) {
			recommendData.setPointerGame(new PointerGame(pointer));
		}
	}

	public CrossRecommendData getRecommendData() {
		return recommendData;
	}
}
