/*
 * Result holding a list of AppInfo pay channels plus several integer settings, all set and read
 * through plain accessors; nothing here parses or checks them.
 */
package com.bridetra.platform.single.network.result;

import java.util.ArrayList;

import com.bridetra.platform.single.item.AppInfo;

public class MobilePayChannelResult extends BaseResult{
	private ArrayList<AppInfo> payChannels;

	private int mmSupport;

	/**
	 * mdoFlag starts at 1, while the other integers start at 0 until their setters run.
	 */
	private int mdoFlag = 1;
	
	private int dayMax;

    private int mmDayMax;

    private int gbSupport;

    private int gbDayMax;

	/**
	 * The stored list itself is returned, so changes a caller makes to it show in this result.
	 */
	public ArrayList<AppInfo> getPayChannels() {
		return payChannels;
	}

	public void setPayChannels(ArrayList<AppInfo> payChannels) {
		this.payChannels = payChannels;
	}

	public int getMmSupport() {
		return mmSupport;
	}

	public void setMmSupport(int i) {
		this.mmSupport = i;
	}

	public int getMdoFlag() {
		return mdoFlag;
	}

	public void setMdoFlag(int mdoFlag) {
		this.mdoFlag = mdoFlag;
	}
	
	public int getDayMax() {
		return dayMax;
	}
	public void setDayMax(int dayMax) {
		this.dayMax = dayMax;
	}

    public int getMmDayMax() {
        return mmDayMax;
    }

    public void setMmDayMax(int mmDayMax) {
        this.mmDayMax = mmDayMax;
    }

    public int getGbSupport() {
        return gbSupport;
    }

    public void setGbSupport(int gbSupport) {
        this.gbSupport = gbSupport;
    }

    public int getGbDayMax() {
        return gbDayMax;
    }

    public void setGbDayMax(int gbDayMax) {
        this.gbDayMax = gbDayMax;
    }

    @Override
    public String toString() {
        // Lists all seven fields; payChannels prints through the list's own toString, or as null
        // when unset.
        return "QueryMobilePayChannelResult [payChannel=" + payChannels
                + ", mmSupport=" + mmSupport + ", mdoFlag="
                + mdoFlag + ", dayMax=" + dayMax + ", mmDayMax=" + mmDayMax + ", gbSupport=" + gbSupport
                + ", gbDayMax=" + gbDayMax + "]";
    }
    
    
}
