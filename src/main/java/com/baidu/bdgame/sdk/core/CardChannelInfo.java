package com.baidu.bdgame.sdk.core;

/**
 * The card kind of a prepaid-card channel, sent as its bank id.
 */
public class CardChannelInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
