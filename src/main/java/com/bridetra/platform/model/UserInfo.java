package com.bridetra.platform.model;

public class UserInfo extends ResponseData {

	public String getDownloadUrl() {
		return get("downloadurl");
	}

	public String getInstallSign() {
		return get("installsign");
	}

	public String getLevel() {
		return get("level");
	}

	public String getLevelTitle() {
		return get("leveltitle");
	}

	public String getNotifyFlag() {
		return get("notifyflag");
	}

	public String getNotifyText() {
		return get("notifytext");
	}

	public String getNotifyUrl() {
		return get("notifyurl");
	}

	public String getNumberBoxInfo() {
		return get("numberboxinfo");
	}

	public String getPoints() {
		return get("points");
	}

	public String getPrizeCount() {
		return get("prizecount");
	}

	public String getPrizeId() {
		return get("prizeid");
	}

	public String getPrizeState() {
		return get("prizestate");
	}

	public String getPrizeStatus() {
		return get("prizestatus");
	}
}
