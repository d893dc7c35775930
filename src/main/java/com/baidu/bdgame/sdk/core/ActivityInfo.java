package com.baidu.bdgame.sdk.core;

/**
 * A promotion of the cashier: its name and its page.
 */
public class ActivityInfo {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
