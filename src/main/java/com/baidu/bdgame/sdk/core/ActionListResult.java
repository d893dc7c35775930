/*
 * Plain holder that pairs a list of ActivityInfo entries with one ActionInfo and an integer action
 * type. Each field starts as null or zero, and its setter stores the given reference as is, with
 * no checks.
 */
package com.baidu.bdgame.sdk.core;

import java.util.List;

public class ActionListResult {

    private List<ActivityInfo> activityList;
    private ActionInfo actionInfo;
    private int actionType;

    public List<ActivityInfo> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<ActivityInfo> activityList) {
        this.activityList = activityList;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
