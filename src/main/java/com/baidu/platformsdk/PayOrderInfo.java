/*
 * Parcelable order handed to the pay flow: a cooperator order serial, product name, ratio, total
 * price in cents and ext info. The serial is trimmed on set, and isCooperatorOrderSerialValid
 * checks the stored value. writeToParcel and CREATOR use the order serial, name, ratio, price, ext
 * info. Reading goes back through the setters, so the serial is trimmed again.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 表示订单信息
 */
public class PayOrderInfo implements Parcelable {
    private String extInfo;

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    /**
     * Valid only when the serial is non-empty, at most 128 chars long and made of letters, digits,
     * '-' or '_'. Character.isLetterOrDigit accepts any Unicode letter, so Chinese characters
     * pass. For example, "ab-1_2" is valid, "a b" fails on the space, a 129-char serial fails on
     * length, and null fails as empty.
     */
    public boolean isCooperatorOrderSerialValid() {
        boolean valid = true;

        if (TextUtils.isEmpty(cooperatorOrderSerial)) {
            valid = false;
        } else {
            if (cooperatorOrderSerial.length() > 128) {
                valid = false;
            } else {
                for (int i = 0; i < cooperatorOrderSerial.length(); i++) {
                    char c = cooperatorOrderSerial.charAt(i);
                    if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                        valid = false;
                        break;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * 限制在128个字符以内，可为中文、字母(大小写)、英文-、下划线_，
     */
    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        // Trimming removes leading and trailing whitespace before any validation, so "  ab-1 " is
        // stored as "ab-1"; null stays null.
        this.cooperatorOrderSerial = cooperatorOrderSerial;
        if (this.cooperatorOrderSerial != null) {
            this.cooperatorOrderSerial = this.cooperatorOrderSerial.trim();
        }
    }

    private String cooperatorOrderSerial;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    private String productName;
    private int ratio;
    private long totalPriceCent;

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cooperatorOrderSerial);
        dest.writeString(this.productName);
        dest.writeInt(this.ratio);
        dest.writeLong(this.totalPriceCent);
        dest.writeString(extInfo);
    }

    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {

        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            PayOrderInfo orderInfo = new PayOrderInfo();
            // Goes through the setter, so the serial read from the parcel is trimmed.
            orderInfo.setCooperatorOrderSerial(source.readString());
            orderInfo.setProductName(source.readString());
            orderInfo.setRatio(source.readInt());
            orderInfo.setTotalPriceCent(source.readLong());
            orderInfo.setExtInfo(source.readString());

            return orderInfo;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
