/*
 * Serializable value object that carries a pay channel's view type, channel string and per-channel
 * data within the pay UI. Apart from its constructors, it has only getters, setters and toString.
 * Serializing it also requires each non-null referenced object to be Serializable, otherwise
 * writing it throws NotSerializableException.
 */
package com.bridetra.platform.single.pay.model;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;

import java.io.Serializable;

public class PayChannelViewValue implements Serializable{
    
    /**
     * The ViewType this value is paired with; set by the constructors or setViewType.
     */
    private ViewType viewType;
    
    private String payChannel;
    
    /**
     * 话费支付时,选中的面额
     */
    private SmsAmountsItem smsAmount;
    
    /**
     * Data for cmMdoData; only the full constructor or its setter fills it.
     */
    private DKCMMdoData cmMdoData;
    
    /**
     * Data for ybkData; only the full constructor or its setter fills it.
     */
    private DKCMYBKData ybkData;
    
    /**
     * 易宝支付的选项中是否需要显示卡面额的类表
     */
    private boolean flagShowYeeCard;
    
    /**
     * 构造函数
     */
    public PayChannelViewValue() {
        // Leaves every object field null and flagShowYeeCard false until the setters are called.
        super();
    }

    public PayChannelViewValue(ViewType viewType, String payChannel,
            SmsAmountsItem smsAmount, DKCMMdoData cmMdoData,  DKCMYBKData ybkData, boolean flagShowYeeCard) {
        super();
        this.viewType = viewType;
        this.payChannel = payChannel;
        this.smsAmount = smsAmount;
        this.cmMdoData = cmMdoData;
        this.ybkData = ybkData;
        this.flagShowYeeCard = flagShowYeeCard;
    }

    /**
     * The arguments come in the opposite order to the full constructor: payChannel first, then
     * viewType. The other fields stay null and the flag stays false.
     */
    public PayChannelViewValue(String payChannel, ViewType viewType) {
        super();
        this.payChannel = payChannel;
        this.viewType = viewType;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public SmsAmountsItem getSmsAmount() {
        return smsAmount;
    }

    public void setSmsAmount(SmsAmountsItem smsAmount) {
        this.smsAmount = smsAmount;
    }

    public boolean isFlagShowYeeCard() {
        return flagShowYeeCard;
    }

    public void setFlagShowYeeCard(boolean flagShowYeeCard) {
        this.flagShowYeeCard = flagShowYeeCard;
    }

    public DKCMMdoData getCmMdoData() {
        return cmMdoData;
    }

    public void setCmMdoData(DKCMMdoData cmMdoData) {
        this.cmMdoData = cmMdoData;
    }

    public DKCMYBKData getYbkData() {
        return ybkData;
    }

    public void setYbkData(DKCMYBKData ybkData) {
        this.ybkData = ybkData;
    }

    /**
     * Every field is included, using each object's own toString; null fields print as "null".
     */
    @Override
    public String toString() {
        return "DKPayChannelViewValue [viewType=" + viewType + ", payChannel="
                + payChannel + ", smsAmount=" + smsAmount + ", cmMdoData="
                + cmMdoData + ", ybkData=" + ybkData + ", flagShowYeeCard="
                + flagShowYeeCard + "]";
    }

}
