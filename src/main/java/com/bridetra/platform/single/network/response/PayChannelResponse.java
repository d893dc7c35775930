package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.launch2.PayChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS pay channels of request 145 and their configuration version. A list comes only when the
 * version differs from the one the request sent.
 */
public class PayChannelResponse extends BaseResponse {
	private int version;
	private List<PayChannel> channels = new ArrayList<PayChannel>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		version = json.optInt("version");
		JSONArray list = json.optJSONArray("channels");
		for (int i = 0; list != null && i < list.length(); i++) {
			channels.add(new PayChannel(list.getJSONObject(i).toString()));
		}
	}

	public int getVersion() {
		return version;
	}

	public List<PayChannel> getChannels() {
		return channels;
	}
}
