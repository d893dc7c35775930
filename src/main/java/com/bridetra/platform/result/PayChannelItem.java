package com.bridetra.platform.result;

import com.bridetra.platform.j.ServerReply;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One pay channel offered for an order: its id (1-3 recharge cards, 4-17 game cards, 101-106
 * direct channels), the card amounts it takes and the card number lengths it accepts.
 */
public class PayChannelItem extends ServerReply {

	public String getChannelId() {
		return get("channelid");
	}

	public List<String> getAmountList() {
		return strings("amounts");
	}

	public List<String> getCardLengthRules() {
		return strings("cardlengths");
	}

	private List<String> strings(String name) {
		List<String> values = new ArrayList<String>();
		JSONArray array = list(name);
		for (int i = 0; i < array.length(); i++) {
			values.add(array.optString(i));
		}
		return values;
	}
}
