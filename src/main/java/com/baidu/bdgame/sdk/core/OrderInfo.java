/*
 * Mutable order record whose toOrderStatus copies the merchant-side serial, price and status text
 * into a new OrderStatus. It maps the integer status onto OrderStatus.Status, with any value
 * outside the three STATUS_ codes becoming Unknown. orderSerial and extra are kept here but not
 * copied.
 */
package com.baidu.bdgame.sdk.core;

import com.baidu.platformsdk.OrderStatus;

public class OrderInfo {

    public static final int TYPE_UNKNOWN = -1;

    /**
     * Integer status codes understood by toOrderStatus: 0 maps to Submit, 1 to Success, 2 to Fail.
     */
    public static final int STATUS_SUBMIT = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    private String orderSerial;
    private String cpOrderSerial;
    private long orderPriceCent;
    /**
     * Starts at -1, which matches none of the STATUS_ constants, so an order whose status was
     * never set converts to Unknown.
     */
    private int status = -1;
    private String statusDesc;
    private String extra;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getCpOrderSerial() {
        return cpOrderSerial;
    }

    public void setCpOrderSerial(String cpOrderSerial) {
        this.cpOrderSerial = cpOrderSerial;
    }

    public long getOrderPriceCent() {
        return orderPriceCent;
    }

    public void setOrderPriceCent(long orderPriceCent) {
        this.orderPriceCent = orderPriceCent;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Builds a new OrderStatus on each call. For example, status 2 gives Fail, while -1 or 5 gives
     * Unknown.
     */
    public OrderStatus toOrderStatus() {

        OrderStatus result = new OrderStatus();
        result.setCpOrderSerial(this.cpOrderSerial);
        result.setOrderPriceCent(this.orderPriceCent);
        result.setStatusDesc(this.statusDesc);

        OrderStatus.Status status = OrderStatus.Status.Unknown;
        if (this.status == OrderInfo.STATUS_SUBMIT) {
            status = OrderStatus.Status.Submit;
        } else if (this.status == OrderInfo.STATUS_SUCCESS) {
            status = OrderStatus.Status.Success;
        } else if (this.status == OrderInfo.STATUS_FAIL) {
            status = OrderStatus.Status.Fail;
        }
        result.setStatus(status);

        return result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
