/*
 * Shows PointHistoryItem entries as rows with time, description and a signed, coloured amount.
 * Rows are inflated once and reuse a tagged holder. A header layout is shown only on the first row
 * of each run of entries with the same time, which depends on the list already being ordered so
 * that equal times sit next to each other.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.model.PointHistoryItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class PointAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<PointHistoryItem> items = null;

	public PointAdapter(Context context, ArrayList<PointHistoryItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
					"dk_point_lv_item_port"), null);
			holder = new PointHolder();
			holder.timeView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "lv_point_time"));
			holder.descriptionView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,"lv_point_description"));
			holder.amountView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "lv_point_amount"));
			holder.infoView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "lv_point_info"));
			holder.titleLayout = (RelativeLayout) convertView.findViewById(ResourceUtil
					.getId(context, "lv_point_rl_title"));
			convertView.setTag(holder);
		} else {
			holder = (PointHolder) convertView.getTag();
		}

		holder.timeView.setText(items.get(position).getTime());
		holder.descriptionView.setText(items.get(position).getDescription());
		// Type "1" gives a "+" prefix and the green colour, and any other type gives "-" and the
		// red colour; an amount of 10 with type "1" reads "+10积分".
		if (items.get(position).getType().equals("1")) {
			holder.amountView.setText("+" + items.get(position).getAmount() + "积分");
			// 0xFF67b64b
			holder.amountView.setTextColor(Color.parseColor("#67b64b"));
		} else {
			holder.amountView.setText("-" + items.get(position).getAmount() + "积分");
			// 0xFFe04e34
			holder.amountView.setTextColor(Color.parseColor("#e04e34"));
		}
		// Position 0 is excluded here so that position - 1 never indexes before the start of the
		// list.
		if(position>0){
			// Exact string equality: for times "A", "A", "B" the header shows at positions 0 and 2
			// and is hidden at 1.
			if (items.get(position).getTime().equals(items.get(position-1).getTime())) {
				holder.titleLayout.setVisibility(View.GONE);
			}else{
				holder.titleLayout.setVisibility(View.VISIBLE);
			}
		}
		// The first row has no earlier entry to compare with, so it always shows the header.
		if (position==0) {
			holder.titleLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * One holder per inflated row, kept on the view's tag so findViewById runs only once per row.
	 */
	class PointHolder {
		/** 日期 **/
		TextView timeView;
		/** 内容 **/
		TextView descriptionView;
		/** 附加信息 **/
		TextView infoView;
		/** 数量 **/
		TextView amountView;
		RelativeLayout titleLayout;

		private PointHolder() {
		}
	}
}
