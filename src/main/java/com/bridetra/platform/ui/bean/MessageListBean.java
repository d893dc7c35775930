package com.bridetra.platform.ui.bean;

import com.bridetra.platform.ui.bean.UserInfoBean;
import java.util.ArrayList;
import org.json.JSONArray;

import com.bridetra.platform.model.ResponseData;

public class MessageListBean extends ResponseData {

	public String getAppUrl() {
		return get("appurl");
	}

	public String getAppVersion() {
		return get("appversion");
	}

	public String getLastMessageId() {
		return get("lastmessageid");
	}

	public ArrayList<UserInfoBean> getMessageList() {
		ArrayList<UserInfoBean> items = new ArrayList<UserInfoBean>();
		JSONArray array = list("messagelist");
		for (int i = 0; i < array.length(); i++) {
			UserInfoBean item = new UserInfoBean();
			item.setData(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}

	public boolean hasRead() {
		return data.optBoolean("hasread", false);
	}
}
