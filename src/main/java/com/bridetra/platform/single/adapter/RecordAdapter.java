package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.item.ItemDetailInfo;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.List;

/**
 * The lottery's prize record: each prize's name and date, and a button to claim it (status 0) or
 * to see what it gave (status 1); an expired prize (status 2) has none. The list is the caller's,
 * held by reference.
 */
public class RecordAdapter extends BaseAdapter {

	/** Told when a row's button is pressed. */
	public interface ItemListener {
		void onItemAction(int position, ItemDetailInfo item);
	}

	private final Context context;
	private final List<ItemDetailInfo> records;
	private ItemListener itemListener;

	public RecordAdapter(Context context, List<ItemDetailInfo> records) {
		this.context = context;
		this.records = records;
	}

	public void setItemListener(ItemListener listener) {
		this.itemListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "dk_draw_record_item"), parent, false);
		}
		final ItemDetailInfo item = records.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_record_name")))
				.setText(item.getName());
		((TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_record_date")))
				.setText(item.getDate());
		Button action = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_record_action"));
		action.setVisibility(item.getStatus() == 0 || item.getStatus() == 1 ? View.VISIBLE : View.GONE);
		action.setText(item.getStatus() == 0 ? "领取" : "查看");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemAction(position, item);
				}
			}
		});
		return convertView;
	}
}
