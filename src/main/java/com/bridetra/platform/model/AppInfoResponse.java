package com.bridetra.platform.model;

import com.bridetra.platform.ui.model.ImportantInfo;

import java.util.ArrayList;
import org.json.JSONArray;

public class AppInfoResponse extends ResponseData {

	public String getDkAppUrl() {
		return get("dkappurl");
	}

	public String getDkAppVersion() {
		return get("dkappversion");
	}

	public String getDkUserId() {
		return get("dkuserid");
	}

	/** Whether the account's real name is verified (the account page reads it as a flag). */
	public boolean getIdentification() {
		return data.optBoolean("identification");
	}

	public String getIdentifyName() {
		return get("identifyname");
	}

	public String getIdentifyNumber() {
		return get("identifynumber");
	}

	public String getServicePhone() {
		return get("servicephone");
	}

	public String getSessionId() {
		return get("sessionid");
	}

	public ArrayList<MenuItem> getSuspensionItems() {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		JSONArray array = list("suspensionitems");
		for (int i = 0; i < array.length(); i++) {
			MenuItem item = new MenuItem();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}

	public String getSyncToken() {
		return get("synctoken");
	}

	public String getSyncUserId() {
		return get("syncuserid");
	}

	/** The notice for a guest account, or null. */
	public ImportantInfo getVisitorInfo() {
		if (data.optJSONObject("visitorinfo") == null) {
			return null;
		}
		ImportantInfo info = new ImportantInfo();
		info.setContent(data.optJSONObject("visitorinfo").optString("content"));
		return info;
	}
}
