package com.bridetra.platform.single.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An award the player won: what it is and the mobile number it goes to.
 */
public class DKCompetitionAwardItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int awardId;
	private String awardContent;
	private String awardMobile;

	public DKCompetitionAwardItem(JSONObject jo) {
		awardId = jo.optInt("awardid");
		awardContent = jo.optString("awardcontent");
		awardMobile = jo.optString("mobile");
	}

	public int getAwardId() {
		return awardId;
	}

	public String getAwardContent() {
		return awardContent;
	}

	public String getAwardMobile() {
		return awardMobile;
	}
}
