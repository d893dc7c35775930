/*
 * Holds one carrier and channel amount configuration, built from either a JSON object or a
 * database row. Its amounts field, a JSON array, is expanded into amountMap, keyed by each entry's
 * amount string. Each entry uses its own dest when present and otherwise the record-level dest. In
 * amounts-only mode the input is the array itself, and operator, channel, dest and the dates stay
 * null. Parse errors are printed, leaving whatever was filled before the failure.
 */
package com.bridetra.platform.single.ads;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo {
	public String operator; // 运营商
	public String channel; // 渠道
	public String amounts; // 金额，存储在数据库中

	/**
	 * When two entries share an amount, the later one replaces the earlier.
	 */
	public HashMap<String, SmsAmountsItem> amountMap = new HashMap<String, SmsAmountsItem>(); // 将amounts中的各项以amount为键抽取出来

	/**
	 * isValid is true only for the exact string "1".
	 */
	public String validFlag; // 是否生效，"1"表示生效
	public String validStart;
	public String validEnd;
	public String remark; // 备注
	public String extraInfo; // 扩展字段
	public String dayMax;
	public String dest;

	/**
	 * 解析json字段的构造方法
	 * 
	 * @param json
	 *            json字段
	 */
	public AdInfo(String json) {
		parseJson(json, false);
	}

	/**
	 * 解析json字段的构造方法
	 * 
	 * @param json
	 *            json字段
	 * @param onlyGetAmounts
	 *            是否只取amounts数值
	 */
	public AdInfo(String json, boolean onlyGetAmounts) {
		parseJson(json, onlyGetAmounts);
	}

	/**
	 * 从数据库读取的构造方法
	 * 
	 * @param cursor
	 *            数据库游标
	 */
	public AdInfo(Cursor cursor) {
		readCursor(cursor, false);
	}

	/**
	 * 从数据库读取的构造方法
	 * 
	 * @param cursor
	 *            数据库游标
	 * @param onlyGetAmounts
	 *            是否只取amounts数值
	 */
	public AdInfo(Cursor cursor, boolean onlyGetAmounts) {
		readCursor(cursor, onlyGetAmounts);
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 *            json字段，onlyGetAmounts为true时即为amounts
	 * @param onlyGetAmounts
	 *            是否只取amounts数值
	 */
	private void parseJson(String json, boolean onlyGetAmounts) {
		try {
			// Here json is the array itself. dest stays null, so entries without their own dest
			// get a null dest.
			if (onlyGetAmounts) {
				amounts = json;
			} else {
				// optString gives "" for a missing key, so these fields become empty strings.
				// validStart, validEnd and dayMax, read only when present, stay null.
				JSONObject object = new JSONObject(json);
				operator = object.optString("operator");
				amounts = object.optString("amounts");
				channel = object.optString("channel_name");
				validFlag = object.optString("isvalid"); // 是否生效
				if (object.has("valid_start")) {
					validStart = object.getString("valid_start");
				}
				if (object.has("valid_end")) {
					validEnd = object.getString("valid_end");
				}

				if (object.has("day_max")) {
					dayMax = object.getString("day_max");
				}
				dest = object.optString("dest");
			}

			// amounts 是一个jsonarray
			JSONArray amountsJsonArray = new JSONArray(amounts);
			for (int i = 0; i < amountsJsonArray.length(); i++) {
				SmsAmountsItem adAmountItem = new SmsAmountsItem();
				JSONObject amountJsonObj = amountsJsonArray.getJSONObject(i);
				// optString tolerates a missing amount, which becomes key "". The cursor path uses
				// getString, which throws and ends parsing.
				String amount = amountJsonObj.optString("amount");
				adAmountItem.setAmount(amount);
				if (amountJsonObj.has("code")) {
					adAmountItem.setCode(amountJsonObj.getString("code"));
				}
				if (amountJsonObj.has("dest")) {
					adAmountItem.setDest(amountJsonObj.getString("dest"));
				} else {
					adAmountItem.setDest(dest);
				}
				if (amountJsonObj.has("limit")) {
					int limit = amountJsonObj.getInt("limit");
					adAmountItem.setLimits(limit);
				}

				if (amountJsonObj.has("subject")) {
					String subject = amountJsonObj.getString("subject");
					adAmountItem.setSubject(subject);
				}
				amountMap.put(amount, adAmountItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取数据库
	 * 
	 * @param cursor
	 *            数据库游标
	 * @param onlyGetAmounts
	 *            是否只取amounts数值（第0列）
	 */
	private void readCursor(Cursor cursor, boolean onlyGetAmounts) {

		// In amounts-only mode, the query must place the amounts array in column 0.
		if (onlyGetAmounts) {
			amounts = cursor.getString(0);
		} else {
			// These reads sit outside the try, so any exception they raise reaches the
			// constructor's caller. dayMax, remark and extraInfo are never read from a row.
			int index = cursor.getColumnIndex("operator");
			operator = cursor.getString(index); // 运营商
			channel = cursor.getString(cursor.getColumnIndex("channel"));
			// The "amount" column holds the array, and "head_dest" supplies the default dest for
			// entries.
			amounts = cursor.getString(cursor.getColumnIndex("amount")); // 金额
			validFlag = cursor.getString(cursor.getColumnIndex("isvalid"));
			validStart = cursor.getString(cursor.getColumnIndex("valid_start"));
			validEnd = cursor.getString(cursor.getColumnIndex("valid_end"));
			dest = cursor.getString(cursor.getColumnIndex("head_dest"));
		}
		try {
			// amounts 是一个jsonarray
			JSONArray amountsJsonArray = new JSONArray(amounts);
			for (int i = 0; i < amountsJsonArray.length(); i++) {
				SmsAmountsItem adAmountItem = new SmsAmountsItem();
				JSONObject amountJsonObj = amountsJsonArray.getJSONObject(i);
				String amount = amountJsonObj.getString("amount");
				adAmountItem.setAmount(amount);
				if (amountJsonObj.has("code")) {
					adAmountItem.setCode(amountJsonObj.getString("code"));
				}
				if (amountJsonObj.has("dest")) {
					adAmountItem.setDest(amountJsonObj.getString("dest"));
				} else {
					adAmountItem.setDest(dest);
				}
				if (amountJsonObj.has("limit")) {
					int limit = amountJsonObj.getInt("limit");
					adAmountItem.setLimits(limit);
				}
				if (amountJsonObj.has("subject")) {
					String subject = amountJsonObj.getString("subject");
					adAmountItem.setSubject(subject);
				}

				amountMap.put(amount, adAmountItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public boolean isValid() {
		if ("1".equals(validFlag)) {
			return true;
		} else {
			return false;
		}
	}

	public void setValidFlag(String isValid) {
		this.validFlag = isValid;
	}

	public String getValidStart() {
		return this.validStart;
	}

	public void setValidStart(String validStart) {
		this.validStart = validStart;
	}

	public String getValidEnd() {
		return this.validEnd;
	}

	public void setValidEnd(String validEnd) {
		this.validEnd = validEnd;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExtraInfo() {
		return this.extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getDayMax() {
		return this.dayMax;
	}

	public void setDayMax(String dayMax) {
		this.dayMax = dayMax;
	}

}
