package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.platform.protocol.RechargeHistoryResult;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * One row per recharge record of the account: time, amount, channel and state.
 */
public class RechargeHistoryAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<RechargeHistoryResult.Record> records;
	private final String userId;

	public RechargeHistoryAdapter(Context context, ArrayList<RechargeHistoryResult.Record> records, String userId) {
		this.context = context;
		this.records = records;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "dk_recharge_history_item"), null);
		}
		RechargeHistoryResult.Record record = records.get(position);
		text(convertView, "dk_tv_history_time", record.getTime());
		text(convertView, "dk_tv_history_amount", record.getAmount());
		text(convertView, "dk_tv_history_channel", record.getChannel());
		text(convertView, "dk_tv_history_state", record.getState());
		return convertView;
	}

	private void text(View row, String id, String value) {
		((TextView) row.findViewById(ResourceUtil.getViewId(context, id))).setText(value);
	}
}
