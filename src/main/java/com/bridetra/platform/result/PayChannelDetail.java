package com.bridetra.platform.result;

import com.bridetra.platform.j.ServerReply;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to queryPayChannelDetail: the account's balance, the game coin and its ratio, the
 * preferred channel, a notice and the channels offered.
 */
public class PayChannelDetail extends ServerReply {

	public String getKubiBalance() {
		return get("kubi");
	}

	public String getGameCoinName() {
		return get("gamecoinname");
	}

	public String getExchangeRatio() {
		return get("ratio");
	}

	public String getPreferredChannel() {
		return get("preferredchannel");
	}

	public String getNotice() {
		return get("notice");
	}

	public List<PayChannelItem> getChannelList() {
		List<PayChannelItem> channels = new ArrayList<PayChannelItem>();
		JSONArray array = list("channels");
		for (int i = 0; i < array.length(); i++) {
			PayChannelItem item = new PayChannelItem();
			item.setData(array.optJSONObject(i));
			channels.add(item);
		}
		return channels;
	}
}
