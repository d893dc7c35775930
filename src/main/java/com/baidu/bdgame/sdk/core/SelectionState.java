/*
 * Holds three lists of integer ids, for amounts, banks and channels. Each starts as an empty list,
 * so the getters return non-null until a setter stores null. The getters return the stored lists
 * themselves, and the setters keep the caller's list as given, so changes made on either side are
 * shared.
 */
package com.baidu.bdgame.sdk.core;

import java.util.ArrayList;
import java.util.List;

public class SelectionState {
    private List<Integer> amountIds = new ArrayList<Integer>(1);
    private List<Integer> bankIds = new ArrayList<Integer>(1);
    private List<Integer> channelIds = new ArrayList<Integer>(1);

    public List<Integer> getAmountIds() {
        return amountIds;
    }

    public void setAmountIds(List<Integer> amountIds) {
        this.amountIds = amountIds;
    }

    public List<Integer> getBankIds() {
        return bankIds;
    }

    public void setBankIds(List<Integer> bankIds) {
        this.bankIds = bankIds;
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds;
    }

}
