package com.baidu.bdgame.sdk.core;

/**
 * The promotions that apply to the account's payments.
 */
public class PromotionResult {

    private java.util.List<ActivityInfo> activities;

    public java.util.List<ActivityInfo> getActivities() {
        return activities;
    }

    public void setActivities(java.util.List<ActivityInfo> activities) {
        this.activities = activities;
    }
}
