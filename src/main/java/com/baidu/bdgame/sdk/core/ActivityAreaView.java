package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The promotions that apply to the payment, one line each.
 */
public class ActivityAreaView extends LinearLayout {

    private final Activity activity;
    private final List<ActivityInfo> activities;

    public ActivityAreaView(Activity activity, List<ActivityInfo> activities) {
        super(activity);
        this.activity = activity;
        this.activities = activities;
        setOrientation(VERTICAL);
        refresh();
    }

    public void refresh() {
        removeAllViews();
        for (ActivityInfo info : activities) {
            TextView line = new TextView(activity);
            line.setText(info.getName());
            addView(line);
        }
    }
}
