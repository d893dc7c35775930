/*
 * Value holder for the passport appId, appKey and tpl strings. equals compares all three fields
 * through isSameValue, where null and empty count as the same value, and toString formats them for
 * logs. hashCode uses Object's implementation.
 */
package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

public class PassportInfo {
    private String appId = null;

    private String appKey = null;

    private String tpl = null;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    /**
     * Example: {appId "1", appKey null, tpl ""} equals {appId "1", appKey "", tpl null}, but not
     * {appId "1 ", ...}, because the comparison is exact and case-sensitive.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PassportInfo)) {
            return false;
        }

        PassportInfo infoObj = (PassportInfo) obj;

        if (!PassportInfo.isSameValue(appId, infoObj.appId)) {
            return false;
        }

        if (!PassportInfo.isSameValue(appKey, infoObj.appKey)) {
            return false;
        }

        if (!PassportInfo.isSameValue(tpl, infoObj.tpl)) {
            return false;
        }

        return true;
    }

    // Treats null and empty strings as equal
    private static boolean isSameValue(String value1, String value2) {

        // If only one side is empty, the result is false; otherwise the values are compared with
        // String.equals.
        if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            return true;
        }

        if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
            return false;
        }

        return value1.equals(value2);

    }

    /**
     * Null fields print as "null", for example "baidu passport {appID:1, appKey:null, tpl:null}";
     * the appKey value appears in full.
     */
    @Override
    public String toString() {
    	
        StringBuilder builder = new StringBuilder();
        builder.append("baidu passport {");
        builder.append("appID:");
        builder.append(appId);
        builder.append(", ");

        builder.append("appKey:");
        builder.append(appKey);
        builder.append(", ");

        builder.append("tpl:");
        builder.append(tpl);

        builder.append("}");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
