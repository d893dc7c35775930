/*
 * Holds per-channel support flags and daily limits plus display and discount text taken from a
 * JSON reply. The parse method fills every field from a snake_case key after the base response
 * fields are read. Each field is overwritten on every parse. Ints default to 0 and strings default
 * to empty text when a key is absent.
 */
package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flags and daily limits are kept as raw ints. Nothing here enforces their range or gives 0 and 1
 * any meaning.
 */
public class QueryInitCmFlagResult extends BaseResponse {

	/**
	 * Each Support and DayMax field shares its prefix with its JSON key; for example, mmSupport
	 * reads "mm_support" and mmDayMax reads "mm_day_max".
	 */
	private int mmSupport;
	private int mdoSupport;
	private int gbSupport;
	private int mmDayMax;
	private int mdoDayMax;
	private int gbDayMax;
	/**
	 * The sequence is kept as received text, with no numeric conversion.
	 */
	private String sequence;
	/**
	 * This field is filled from "quick_played" and read through isQuickPlayed rather than a
	 * get-prefixed getter.
	 */
	private int quickPlayed;
	private String payShow;
	private String payShowSecond;
	private int ybkSupport;
	private int ybkDayMax;
	/**
	 * The discount is stored as raw text, and nothing here parses it as a number.
	 */
	private String payorderDiscount;

	public String getPayorderDiscount() {
		return payorderDiscount;
	}

	public void setPayorderDiscount(String payorderDiscount) {
		this.payorderDiscount = payorderDiscount;
	}

	public int getMmSupport() {
		return mmSupport;
	}

	public void setMmSupport(int mmSupport) {
		this.mmSupport = mmSupport;
	}

	public int getMdoSupport() {
		return mdoSupport;
	}

	public void setMdoSupport(int mdoSupport) {
		this.mdoSupport = mdoSupport;
	}

	public int getMdoDayMax() {
		return mdoDayMax;
	}

	public void setMdoDayMax(int mdoDayMax) {
		this.mdoDayMax = mdoDayMax;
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

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public int getYbkSupport() {
		return ybkSupport;
	}

	public void setYbkSupport(int ybkSupport) {
		this.ybkSupport = ybkSupport;
	}

	public int getYbkDayMax() {
		return ybkDayMax;
	}

	public void setYbkDayMax(int ybkDayMax) {
		this.ybkDayMax = ybkDayMax;
	}

	/**
	 * Despite the "is" prefix, this returns an int and not a boolean.
	 */
	public int isQuickPlayed() {
		return quickPlayed;
	}

	public void setQuickPlayed(int quickPlayed) {
		this.quickPlayed = quickPlayed;
	}

	public String getPayShow() {
		return payShow;
	}

	public void setPayShow(String payShow) {
		this.payShow = payShow;
	}

	public String getPayShowSecond() {
		return payShowSecond;
	}

	public void setPayShowSecond(String payShowSecond) {
		this.payShowSecond = payShowSecond;
	}

	/**
	 * Some labels differ from the field names ("mSequence", "pay_show"), so do not parse this
	 * output to get the fields back.
	 */
	@Override
	public String toString() {
		// The ybk fields print after payShowSecond, which differs from their declaration order.
		return "QueryInitCmFlagResult [mmSupport=" + mmSupport + ", mdoSupport=" + mdoSupport + ", gbSupport=" + gbSupport
				+ ", mmDayMax=" + mmDayMax + ", mdoDayMax=" + mdoDayMax + ", gbDayMax=" + gbDayMax + ", mSequence=" + sequence
				+ ", isQuickPlayed=" + quickPlayed + ", pay_show=" + payShow + ", pay_show_second=" + payShowSecond
				+ ", ybkSupport=" + ybkSupport + ", ybkDayMax=" + ybkDayMax + ", payorder_discount=" + payorderDiscount +"]";
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		// Any int key that is missing or non-numeric reads as 0 through optInt, so an absent flag
		// looks the same as an explicit 0. A numeric string such as "5" still parses to 5.
		mmSupport = json.optInt("mm_support");
		mdoSupport = json.optInt("mdo_support");
		gbSupport = json.optInt("gb_support");
		mmDayMax = json.optInt("mm_day_max");
		mdoDayMax = json.optInt("mdo_day_max");
		gbDayMax = json.optInt("gb_day_max");
		ybkSupport = json.optInt("ybk_support");
		ybkDayMax = json.optInt("ybk_day_max");
		// A missing string key falls back to an empty string, not null. For example, a reply
		// without "pay_show" leaves payShow as "".
		sequence = json.optString("sequence");
		quickPlayed = json.optInt("quick_played");
		payShow = json.optString("pay_show");
		payShowSecond = json.optString("pay_show_second");
		payorderDiscount = json.optString("payorder_discount");
	}
}
