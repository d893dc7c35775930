package com.bridetra.platform.single.bean;

import java.io.Serializable;

/**
 * The signed-in player's profile as the game receives it.
 */
public class DKAccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String nickName;
	private String avatar;
	private int level;
	private int vipLevel;
	private String balance;
	private int bests;
	private int rankNum;

	public DKAccountInfo(String userId, String userName, String nickName, String avatar, int level,
			int vipLevel, String balance, int bests, int rankNum) {
		this.userId = userId;
		this.userName = userName;
		this.nickName = nickName;
		this.avatar = avatar;
		this.level = level;
		this.vipLevel = vipLevel;
		this.balance = balance;
		this.bests = bests;
		this.rankNum = rankNum;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getLevel() {
		return level;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getBalance() {
		return balance;
	}

	public int getBests() {
		return bests;
	}

	public int getRankNum() {
		return rankNum;
	}
}
