package com.baidu.bdgame.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform's announcements, each shown between its start and end time
 * ({"Activities":[{"ActivityName","ActivityUrl","StartTime","EndTime"}]}, times as
 * "yyyy-MM-dd HH:mm:ss").
 */
public class ActivityConfig {

    private final List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    private final List<long[]> periods = new ArrayList<long[]>();

    /** Null when the configuration holds no announcement list. */
    public static ActivityConfig parse(JSONObject json) {
        JSONArray list = json.optJSONArray("Activities");
        if (list == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ActivityConfig config = new ActivityConfig();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                ActivityInfo info = new ActivityInfo();
                info.setName(JsonUtil.getString(item, "ActivityName"));
                info.setUrl(JsonUtil.getString(item, "ActivityUrl"));
                config.activities.add(info);
                config.periods.add(new long[] {format.parse(item.getString("StartTime")).getTime(),
                        format.parse(item.getString("EndTime")).getTime()});
            } catch (Exception e) {
                return null;
            }
        }
        return config;
    }

    /** The announcements that run at the time. */
    public List<ActivityInfo> getActivities(long now) {
        List<ActivityInfo> current = new ArrayList<ActivityInfo>();
        for (int i = 0; i < activities.size(); i++) {
            if (periods.get(i)[0] <= now && now <= periods.get(i)[1]) {
                current.add(activities.get(i));
            }
        }
        return current;
    }
}
