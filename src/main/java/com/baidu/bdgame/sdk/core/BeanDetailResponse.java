package com.baidu.bdgame.sdk.core;

/**
 * A page of the bean balance's changes.
 */
public class BeanDetailResponse {

    private java.util.List<BeanDetailItem> items;

    public java.util.List<BeanDetailItem> getItems() {
        return items;
    }

    public void setItems(java.util.List<BeanDetailItem> items) {
        this.items = items;
    }
}
