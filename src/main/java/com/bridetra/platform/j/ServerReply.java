package com.bridetra.platform.j;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server reply that RequestEngine has read: its JSON object, with errorcode 0 on success.
 * The reply classes of each request type read their fields from it.
 */
public class ServerReply {
	protected JSONObject data = new JSONObject();

	public void setData(JSONObject data) {
		this.data = data;
	}

	public int getErrorCode() {
		return data.optInt("errorcode", 0);
	}

	public String getErrorMsg() {
		return data.optString("errormsg", "");
	}

	protected String get(String name) {
		return data.optString(name, "");
	}

	protected void set(String name, Object value) {
		try {
			data.put(name, value);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected JSONArray list(String name) {
		JSONArray array = data.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}
}
