package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.NonchessMyRankItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A non-chess competition rank list (request 15, top rank): its rows in rank order.
 */
public class TopRankResponse extends BaseResponse {
	private ArrayList<NonchessMyRankItem> rankList = new ArrayList<NonchessMyRankItem>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("ranklist");
		for (int i = 0; list != null && i < list.length(); i++) {
			rankList.add(new NonchessMyRankItem(list.getJSONObject(i)));
		}
	}

	public ArrayList<NonchessMyRankItem> getRankList() {
		return rankList;
	}
}
