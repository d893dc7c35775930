package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * China Mobile game-base billing data the game hands in: the init values (game name, CP name, CP
 * service number) and the billing values of one prop. Serializable so it travels as the
 * "cm_gb_data" Intent extra.
 */
public class DKCMGBData implements Serializable {
	private String gameName = "";
	private String cpName = "";
	private String cpServerNum = "";
	private boolean userSms;
	private boolean repeated;
	private String billingIndex = "";
	private String cpParam = "";
	private int propsType;

	public DKCMGBData(String gameName, String cpName, String cpServerNum) {
		this.gameName = gameName;
		this.cpName = cpName;
		this.cpServerNum = cpServerNum;
	}

	public DKCMGBData(boolean userSms, boolean repeated, String billingIndex, String cpParam, int propsType) {
		this.userSms = userSms;
		this.repeated = repeated;
		this.billingIndex = billingIndex;
		this.cpParam = cpParam;
		this.propsType = propsType;
	}

	public String getGameName() {
		return gameName;
	}

	public String getCpName() {
		return cpName;
	}

	public String getCpServerNum() {
		return cpServerNum;
	}

	public boolean isUserSms() {
		return userSms;
	}

	public boolean isRepeated() {
		return repeated;
	}

	public String getBillingIndex() {
		return billingIndex;
	}

	public String getCpParam() {
		return cpParam;
	}

	public int getPropsType() {
		return propsType;
	}
}
