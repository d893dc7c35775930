/*
 * Serializable holder for one order: status, order id, price, product id and channel, all stored
 * as strings through plain getters and setters. Nothing here validates or converts the values, so
 * a price stays as text and any parsing is left to the caller.
 */
package com.bridetra.platform.single.server;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderRecord implements Serializable {

    private String status;// 订单状态
    private String orderId;// 订单号
    private String price;// 商品价格
    private String productId;// 商品ID
    private String channel;

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
