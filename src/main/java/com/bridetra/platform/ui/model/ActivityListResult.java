package com.bridetra.platform.ui.model;

import java.util.ArrayList;
import org.json.JSONArray;

import com.bridetra.platform.model.ResponseData;

public class ActivityListResult extends ResponseData {

	public ArrayList<ActivityItem> getActivities() {
		ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
		JSONArray array = list("activities");
		for (int i = 0; i < array.length(); i++) {
			ActivityItem item = new ActivityItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}

	public String getDisplayName() {
		return get("displayname");
	}

	public String getSourceId() {
		return get("sourceid");
	}

	public String getSubtitle() {
		return get("subtitle");
	}

	public String getToken() {
		return get("token");
	}

	public String getUserName() {
		return get("username");
	}
}
