/*
 * Builds the request that uploads a batch of SessionRecords to the user-action endpoint, using the
 * shared AccountCache. buildParams sorts the batch and sends each record's JSON under TAGLIST,
 * together with a version field.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagReportRequest extends BaseRequest<Void> {

	private List<SessionRecord> tags;

	private TagReportRequest(Context context) {
		super(context, SdkConstants.userActionUrl,
				AccountCache.getInstance());
	}

	public static TagReportRequest create(Context context, int type,
			List<SessionRecord> list) {
		// Request code 40 and request type 2 are fixed here.
		TagReportRequest request = new TagReportRequest(context);
		request.setRequestCode((short) 40);
		request.setRequestType(2);
		// Keeps the caller's list itself, so buildParams later sorts that list in place.
		request.tags = list;
		return request;
	}

	@Override
	protected boolean parseResponse(AccountCache cache, int requestType,
			Pair<String, Void> result, JSONObject data) {
		super.parseResponse(cache, requestType, result, data);
		// Only request type 0 marks the result ok, yet the method returns true for every type.
		if (requestType == 0) {
			result.first = "ok";
		}
		return true;
	}

	@Override
	protected JSONObject buildParams(AccountCache cache) throws JSONException {
		// Relies on SessionRecord's natural order; entries are sent in that order.
		Collections.sort(tags);
		JSONObject params = new JSONObject();
		params.put("VER", "1.0.0");
		JSONArray arr = new JSONArray();
		// One formatter is shared by every record in the batch.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		for (SessionRecord record : tags) {
			JSONObject object = record.toJson(format);
			arr.put(object);
		}
		params.put("TAGLIST", arr);
		return params;
	}

}
