package com.bridetra.platform.single.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One event of a chess competition that the player took part in, with the place reached and the
 * award status (0 none, 1 to be claimed, 2 claimed).
 */
public class CompetitionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String eventId;
	private String eventTitle;
	private String eventDate;
	private int rank;
	private int bests;
	private int rankType;
	private int awardStatus;

	public CompetitionItem(JSONObject jo) {
		eventId = jo.optString("eventid");
		eventTitle = jo.optString("eventtitle");
		eventDate = jo.optString("eventdate");
		rank = jo.optInt("rank");
		bests = jo.optInt("bests");
		rankType = jo.optInt("ranktype");
		awardStatus = jo.optInt("awardstatus");
	}

	public String getEventId() {
		return eventId;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public String getEventDate() {
		return eventDate;
	}

	public int getRank() {
		return rank;
	}

	public int getBests() {
		return bests;
	}

	public int getRankType() {
		return rankType;
	}

	public int getAwardStatus() {
		return awardStatus;
	}

	public void setAwardStatus(int awardStatus) {
		this.awardStatus = awardStatus;
	}
}
