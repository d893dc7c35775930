package com.bridetra.platform.single.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to the anti-addiction heartbeat (tag 603): the wait before the next heartbeat in
 * milliseconds ("interval"), whether the player may go on playing ("iscontinue", 1 yes) and, when
 * not, the page of the alert to show ("alerturl").
 */
public class HeartbeatResponse extends BaseResponse {

	private long interval;
	private boolean goOn;
	private String alertUrl;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		interval = json.optLong("interval", 5000);
		goOn = json.optInt("iscontinue", 1) == 1;
		alertUrl = json.optString("alerturl");
	}

	public long getInterval() {
		return interval;
	}

	public boolean shouldContinue() {
		return goOn;
	}

	public String getAlertUrl() {
		return alertUrl;
	}
}
