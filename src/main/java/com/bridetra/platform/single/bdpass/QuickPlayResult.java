package com.bridetra.platform.single.bdpass;

import com.bridetra.platform.single.network.response.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data holding three texts; each stays null until its setter is called. As the answer to
 * a quick-play account request (150) they are the new account's name ("username"), its token
 * ("token") and its uid ("uid").
 */
public class QuickPlayResult extends ResponseData {

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        firstText = json.optString("username", null);
        secondText = json.optString("token", null);
        thirdText = json.optString("uid", null);
    }

    private String firstText = null;

    private String secondText = null;

    private String thirdText = null;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

}
