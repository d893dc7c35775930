/*
 * Null-tolerant wrappers around org.json lookups, behind a lazily created shared instance. Each
 * getter returns a default (0, false, an empty string or null) when the object or the key name is
 * null or the key is absent; otherwise it delegates to the strict get call.
 */
package com.bridetra.platform.single.gameplus.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	private static JsonHelper instance = null;
	
	/**
	 * Created on the first call and reused afterwards; the helper holds no state of its own.
	 */
	public static JsonHelper getInstance() {
		if (instance == null) {
			instance = new JsonHelper();
		}
		
		return instance;
	}
	
	/**
	 * Only absence is forgiven, here and in the other getters. A key that is present with a value
	 * org.json cannot read as an int, such as "abc", still throws JSONException to the caller.
	 */
	public int optInt(JSONObject jsonObject, String name) throws JSONException {
		int ret = 0;
		
		if ((jsonObject != null) && (name != null)) {
			if (jsonObject.has(name)) {
				ret = jsonObject.getInt(name);
			}
		}
		
		return ret;
	}

	public boolean optBoolean(JSONObject jsonObject, String name) throws JSONException {
		boolean ret = false;
		
		if ((jsonObject != null) && (name != null)) {
			if (jsonObject.has(name)) {
				ret = jsonObject.getBoolean(name);
			}
		}
		
		return ret;
	}

	public String optString(JSONObject jsonObject, String name) throws JSONException {
		String ret = "";
		
		if ((jsonObject != null) && (name != null)) {
			if (jsonObject.has(name)) {
				ret = jsonObject.getString(name);
			}
		}
		
		return ret;
	}

	/**
	 * Unlike the scalar getters, the default here is null, so callers must check before iterating.
	 */
	public JSONArray optJSONArray(JSONObject jsonObject, String name) throws JSONException {
		JSONArray array = null;
		
		if ((jsonObject != null) && (name != null)) {
			if (jsonObject.has(name)) {
				array = jsonObject.getJSONArray(name);
			}
		}
		
		return array;
	}
	
	public JSONObject optJSONObject(JSONObject jsonObject, String name) throws JSONException {
		JSONObject object = null;
		
		if ((jsonObject != null) && (name != null)) {
			if (jsonObject.has(name)) {
				object = jsonObject.getJSONObject(name);
			}
		}
		
		return object;
	}

}
