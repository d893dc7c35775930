/*
 * Serializable holder that travels as the "cm_mm_data" Intent extra. The MM id and key are fixed
 * when it is built, while paycode, userdata and SKIN can be set later. The strings start empty and
 * SKIN starts at -1 until their setters run.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class DKCMMMData implements Serializable {
    private String MMid = "";
    private String MMkey = "";
    private int SKIN = -1;

    private String paycode = "";
    private String userdata = "";

    public DKCMMMData(String id, String key) {
        this.MMid = id;
        this.MMkey = key;
    }

    public String getMMid() {
        return MMid;
    }

    public String getMMkey() {
        return MMkey;
    }

    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public int getSKIN() {
        return SKIN;
    }

    public void setSKIN(int sKIN) {
        SKIN = sKIN;
    }

}
