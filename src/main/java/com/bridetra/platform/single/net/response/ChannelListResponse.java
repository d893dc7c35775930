package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Answer to the client activation (request 100): the SMS numbers of the platform by operator
 * ("1" mobile, "2" unicom, "3" telecom, "4" public) and the sending strategy ("strategy").
 */
public class ChannelListResponse extends BaseResponse {
	private LinkedHashMap<String, String> channelMap = new LinkedHashMap<String, String>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONObject channels = json.optJSONObject("channels");
		if (channels != null) {
			Iterator<String> keys = channels.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				channelMap.put(key, channels.optString(key));
			}
		}
	}

	public LinkedHashMap<String, String> getChannelMap() {
		return channelMap;
	}
}
