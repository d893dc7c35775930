package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.ChoiceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the lottery's prize list (51) and to a draw (52): the lottery ("lottery_id", -1 for
 * none), the draws left today ("remaining_times"), the six prizes ("items"), the prize won
 * ("won_item") and the phone the player gave before ("phone").
 */
public class DrawInitResponse extends ResponseData {

	private int lotteryId = -1;
	private int remainingTimes;
	private List<ChoiceItem> items = new ArrayList<ChoiceItem>();
	private ChoiceItem wonItem;
	private String phone;
	private String version;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		lotteryId = json.optInt("lottery_id", -1);
		remainingTimes = json.optInt("remaining_times");
		JSONArray list = json.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) {
			items.add(ChoiceItem.parse(list.getJSONObject(i)));
		}
		JSONObject won = json.optJSONObject("won_item");
		wonItem = won == null ? null : ChoiceItem.parse(won);
		phone = json.optString("phone", null);
		version = json.optString("version", null);
	}

	public int getLotteryId() {
		return lotteryId;
	}

	public int getRemainingTimes() {
		return remainingTimes;
	}

	public List<ChoiceItem> getItems() {
		return items;
	}

	public void setItems(List<ChoiceItem> items) {
		this.items = items;
	}

	public ChoiceItem getWonItem() {
		return wonItem;
	}

	public void setWonItem(ChoiceItem wonItem) {
		this.wonItem = wonItem;
	}

	public String getPhone() {
		return phone;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
