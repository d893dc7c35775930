package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash logo (answer to request 301, also built from the recommend data's logo_id and
 * logo_url). The init reads how long it shows (logo_time, seconds), its type (1: no logo) and
 * status (0: show the logo dialog); a click on a logo of a type other than 0 downloads the game of
 * download_data. Saved to a file, so it is Serializable through its base class.
 */
public class LogoInfo extends ResponseData {

	private String logoId;
	private String logoUrl;
	private String logoTime;
	private int logoType;
	private int logoStatus;
	private LogoDownloadData downloadData = new LogoDownloadData();

	public LogoInfo() {
	}

	public LogoInfo(String logoId, String logoUrl) {
		this.logoId = logoId;
		this.logoUrl = logoUrl;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		logoId = json.optString("logo_id");
		logoUrl = json.optString("logo_url");
		logoTime = json.optString("logo_time");
		logoType = json.optInt("logo_type");
		logoStatus = json.optInt("logo_status");
		JSONObject game = json.optJSONObject("download_data");
		if (game != null) {
			downloadData.parse(game);
		}
	}

	public String getLogoId() {
		return logoId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Same value as getLogoUrl: the image is cached under its URL.
	 */
	public String getImageUrl() {
		return logoUrl;
	}

	public String getLogoTitle() {
		return logoTime;
	}

	/**
	 * Same value as getLogoTitle.
	 */
	public String getLogoTag() {
		return logoTime;
	}

	public int getLogoType() {
		return logoType;
	}

	public int getLogoStatus() {
		return logoStatus;
	}

	public LogoDownloadData getDownloadData() {
		return downloadData;
	}
}
