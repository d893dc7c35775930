package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.ItemDetailInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the lottery's history (53): one page of the prizes won ("records", of "total" in all),
 * the draws still to come ("chances": their start and end times) and the player's phone.
 */
public class DrawHistoryResponse extends ResponseData {

	/** A draw still to come: when it opens and when it closes. */
	public static class DrawRecord {
		public int index;
		public String startTime;
		public String endTime;
	}

	private String version;
	private List<DrawRecord> chances = new ArrayList<DrawRecord>();
	private String phone;
	private List<ItemDetailInfo> records = new ArrayList<ItemDetailInfo>();
	private int totalCount;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		version = json.optString("version", null);
		phone = json.optString("phone", null);
		totalCount = json.optInt("total");
		JSONArray list = json.optJSONArray("chances");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject chance = list.getJSONObject(i);
			DrawRecord record = new DrawRecord();
			record.index = chance.optInt("index");
			record.startTime = chance.optString("start_time");
			record.endTime = chance.optString("end_time");
			chances.add(record);
		}
		list = json.optJSONArray("records");
		for (int i = 0; list != null && i < list.length(); i++) {
			records.add(ItemDetailInfo.parse(list.getJSONObject(i)));
		}
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<DrawRecord> getChances() {
		return chances;
	}

	public void setChances(List<DrawRecord> chances) {
		this.chances = chances;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<ItemDetailInfo> getRecords() {
		return records;
	}

	public void setRecords(List<ItemDetailInfo> records) {
		this.records = records;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
