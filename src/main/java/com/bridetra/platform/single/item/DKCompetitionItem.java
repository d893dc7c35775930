package com.bridetra.platform.single.item;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The competition a game runs: type 0 chess (events with awards), type 1 non-chess (best scores).
 */
public class DKCompetitionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String competitionID;
	private int competitionType;
	private String competitionTitle;
	private String competitionSubTitle;
	private String competitionContent;
	private String competitionRules;
	private String competitionAward;
	private String competitionAwardTitle;
	private String competitionBestsDesc;

	public DKCompetitionItem(JSONObject jo) {
		competitionID = jo.optString("competitionid");
		competitionType = jo.optInt("competitiontype");
		competitionTitle = jo.optString("title");
		competitionSubTitle = jo.optString("subtitle");
		competitionContent = jo.optString("content");
		competitionRules = jo.optString("rules");
		competitionAward = jo.optString("award");
		competitionAwardTitle = jo.optString("awardtitle");
		competitionBestsDesc = jo.optString("bestsdesc");
	}

	public String getCompetitionID() {
		return competitionID;
	}

	public int getCompetitionType() {
		return competitionType;
	}

	public String getCompetitionTitle() {
		return competitionTitle;
	}

	public String getCompetitionSubTitle() {
		return competitionSubTitle;
	}

	public String getCompetitionContent() {
		return competitionContent;
	}

	public String getCompetitionRules() {
		return competitionRules;
	}

	public String getCompetitionAward() {
		return competitionAward;
	}

	public String getCompetitionAwardTitle() {
		return competitionAwardTitle;
	}

	public String getCompetitionBestsDesc() {
		return competitionBestsDesc;
	}
}
