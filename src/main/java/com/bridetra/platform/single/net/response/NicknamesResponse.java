package com.bridetra.platform.single.net.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer to a nickname lookup (request 32): the nicknames in the order of the user ids asked for.
 */
public class NicknamesResponse extends BaseResponse {
	private ArrayList<String> nicknames = new ArrayList<String>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("nicknames");
		for (int i = 0; list != null && i < list.length(); i++) {
			nicknames.add(list.optString(i));
		}
	}

	public ArrayList<String> getNicknames() {
		return nicknames;
	}
}
