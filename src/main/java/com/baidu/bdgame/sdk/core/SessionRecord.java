/*
 * Records a session event with its type, creation times and the access token current at that
 * moment, turns it into JSON, and orders records by creation time.
 */
package com.baidu.bdgame.sdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRecord implements Comparable<SessionRecord> {
    private int type;
    private long startTime;
    private String accessToken;
    private long wallTime;

    private SessionRecord() {
    }

    public static SessionRecord create(int type) {
        SessionRecord record = new SessionRecord();
        record.type = type;
        // elapsedRealtime is monotonic, so the ordering in compareTo is not affected when the wall
        // clock changes.
        record.startTime = SystemClock.elapsedRealtime();
        record.wallTime = System.currentTimeMillis();
        record.accessToken = SessionManager.getInstance().getAccessToken();
        return record;
    }

    public JSONObject toJson(SimpleDateFormat sdf) {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", String.valueOf(type));
            // The written time is derived from startTime through TimeSync, not from wallTime.
            json.put("TIME", sdf.format(new Date(TimeSync.toWallTime(startTime))));
            // A null or empty token leaves the AccessToken key out.
            if (!TextUtils.isEmpty(accessToken)) {
                json.put("AccessToken", accessToken);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public int compareTo(SessionRecord another) {
        // Explicit comparisons avoid the overflow that subtracting two longs and casting to int
        // could cause.
        return (startTime < another.startTime) ? -1
                : (startTime == another.startTime) ? 0 : 1;
    }
}
