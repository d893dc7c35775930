package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.DKCMMdoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the China Mobile MDO query (request 142): whether MDO billing is supported
 * ("mdosupport" 1), its daily limit ("mdocp") and the game's MDO billing points ("props").
 */
public class CmMdoResponse extends BaseResponse {
	private int mdoSupport;
	private int mdoCp;
	private List<DKCMMdoData> propsList = new ArrayList<DKCMMdoData>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		mdoSupport = json.optInt("mdosupport");
		mdoCp = json.optInt("mdocp");
		JSONArray props = json.optJSONArray("props");
		for (int i = 0; props != null && i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			propsList.add(new DKCMMdoData(p.optString("propsid"), p.optString("price"),
					p.optString("code"), p.optString("dest"), p.optString("channel")));
		}
	}

	public int getMdoSupport() {
		return mdoSupport;
	}

	public int getMdoCp() {
		return mdoCp;
	}

	public List<DKCMMdoData> getPropsList() {
		return propsList;
	}
}
