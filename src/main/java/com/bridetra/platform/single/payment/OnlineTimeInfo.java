package com.bridetra.platform.single.payment;

/**
 * The playing time of one day and game version, as game_online_info keeps it until it is uploaded.
 */
public class OnlineTimeInfo {
	private String date;
	private String duration;
	private String version;

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
