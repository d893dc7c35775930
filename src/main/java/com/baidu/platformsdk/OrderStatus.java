/*
 * Parcelable result of an order query holding the order serial, price in cents, a Status and its
 * description. The Status is written as a fixed int code rather than its ordinal or name: Unknown
 * -1, Submit 0, Success 1, Fail 2. Reading maps these codes back, and any other int is read as
 * Unknown. writeToParcel and CREATOR must keep the same field order: serial, price, status code,
 * description.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单查询结果
 */
public class OrderStatus implements Parcelable {
    private String cpOrderSerial;
    private long orderPriceCent;
    /**
     * May be null until set; writeToParcel then writes -1, which reads back as Unknown, so null
     * does not survive a round trip.
     */
    private Status orderStatus;
    private String statusDesc;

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

    public Status getOrderStatus() {
        return orderStatus;
    }

    /**
     * Named setStatus while the getter is getOrderStatus; CREATOR sets the status through it.
     */
    public void setStatus(Status status) {
        this.orderStatus = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cpOrderSerial);
        dest.writeLong(this.orderPriceCent);
        // Starts at the unknown code, so a null or Unknown status writes -1.
        int i = STATUS_UNKNOWN_CODE;
        if (this.orderStatus == Status.Submit) {
            i = STATUS_SUBMIT_CODE;
        } else if (this.orderStatus == Status.Success) {
            i = STATUS_SUCCESS_CODE;
        } else if (this.orderStatus == Status.Fail) {
            i = STATUS_FAIL_CODE;
        }
        dest.writeInt(i);
        dest.writeString(this.statusDesc);
    }

    public static final Creator<OrderStatus> CREATOR =
            new Creator<OrderStatus>() {
        @Override
        public OrderStatus createFromParcel(Parcel source) {
            OrderStatus orderStatus = new OrderStatus();
            orderStatus.setCpOrderSerial(source.readString());
            orderStatus.setOrderPriceCent(source.readLong());
            // For example, 1 becomes Success, while 7 or -1 both become Unknown.
            int statusCode = source.readInt();
            Status s = Status.Unknown;
            if (statusCode == STATUS_SUBMIT_CODE) {
                s = Status.Submit;
            } else if (statusCode == STATUS_SUCCESS_CODE) {
                s = Status.Success;
            } else if (statusCode == STATUS_FAIL_CODE) {
                s = Status.Fail;
            }
            orderStatus.setStatus(s);
            orderStatus.setStatusDesc(source.readString());
            return orderStatus;
        }

        @Override
        public OrderStatus[] newArray(int size) {
            return new OrderStatus[size];
        }
    };

    // 状态码
    private static final int STATUS_UNKNOWN_CODE = -1;
    private static final int STATUS_SUBMIT_CODE = 0;
    private static final int STATUS_SUCCESS_CODE = 1;
    private static final int STATUS_FAIL_CODE = 2;

    public enum Status {
        Unknown,          //未知
        Submit,           //已提交
        Success,          //支付成功
        Fail             //购买失败
    }
}
