/*
 * Serializable record of one payment's game, price, status and order ids, also usable as a
 * PayDataSource. Its key/value and paging hooks do nothing, so getType is the only interface
 * method that returns information.
 */
package com.bridetra.platform.single.payment;

import com.bridetra.platform.single.json.data.PayDataSource;

import java.io.Serializable;

public class PayRecord implements PayDataSource, Serializable {

	private String gameId;
	private String gameName;
	private String price;
	/**
	 * Defaults to 0 until setStatus is called; neither constructor sets it.
	 */
	private int status;
	private String cpOrderId;
	private String serverId;

	public PayRecord() {

	}

	/**
	 * Leaves status at 0 and serverId null; use the setters for those.
	 */
	public PayRecord(String gameId, String gameName, String price,
			String cpOrderId) {
		super();
		this.gameId = gameId;
		this.gameName = gameName;
		this.price = price;
		this.cpOrderId = cpOrderId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public void setValue(String key, String value) {

	}

	@Override
	public String getValue(String key) {
		// Always null for any key; setValue stores nothing either.
		return null;
	}

	@Override
	public int getType() {
		// Type 7 whenever a game id is set and 0 otherwise, so a record built with the no-argument
		// constructor reports 0 until setGameId is called.
		if (gameId != null) {
			return 7;
		} else {
			return 0;
		}
	}

	@Override
	public void setPage(int pageNum) {

	}

}
