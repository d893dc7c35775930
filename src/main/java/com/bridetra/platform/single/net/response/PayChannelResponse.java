package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.server.PayChannelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer to the pay channel query (request 8): each channel with its operator and billing points.
 */
public class PayChannelResponse extends BaseResponse {
	private ArrayList<PayChannelInfo> channelList = new ArrayList<PayChannelInfo>();

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray list = json.optJSONArray("channels");
		for (int i = 0; list != null && i < list.length(); i++) {
			channelList.add(new PayChannelInfo(list.getJSONObject(i).toString()));
		}
	}

	public ArrayList<PayChannelInfo> getChannelList() {
		return channelList;
	}
}
