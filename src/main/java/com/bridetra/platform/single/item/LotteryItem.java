package com.bridetra.platform.single.item;

/**
 * A prize of the lottery wheel, or the prize drawn (chosenitem, awarditem).
 */
public class LotteryItem {
	private int type;
	private String des;
	private String code;

	public void setType(int type) {
		this.type = type;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
