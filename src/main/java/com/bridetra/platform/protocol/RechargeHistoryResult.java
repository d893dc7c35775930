package com.bridetra.platform.protocol;

import com.bridetra.platform.j.ServerReply;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to askRechargeLog: the account's balance and its recharge records (time, amount,
 * channel, state), newest first.
 */
public class RechargeHistoryResult extends ServerReply {

	public String getUserId() {
		return get("userid");
	}

	public String getKubiBalance() {
		return get("kubi");
	}

	public List<Record> getRecords() {
		List<Record> records = new ArrayList<Record>();
		JSONArray array = list("records");
		for (int i = 0; i < array.length(); i++) {
			Record record = new Record();
			record.setData(array.optJSONObject(i));
			records.add(record);
		}
		return records;
	}

	public static class Record extends ServerReply {
		public String getTime() {
			return get("time");
		}

		public String getAmount() {
			return get("amount");
		}

		public String getChannel() {
			return get("channel");
		}

		public String getState() {
			return get("state");
		}
	}
}
