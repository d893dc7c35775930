package com.bridetra.platform.single.bdpass;

import com.bridetra.platform.single.network.response.ResponseData;

/**
 * Response data holding three texts; each stays null until its setter is called.
 */
public class QuickPlayResult extends ResponseData {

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
