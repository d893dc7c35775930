/*
 * Binds a list of CashCardItem to list rows. getCount and getItem read straight from the list
 * passed to the constructor, and getView fills one row per position. A row is inflated once from a
 * layout looked up by name through ResourceUtil, and its six child views are cached in a
 * CashCardHolder stored as the view's tag. Recycled rows reuse that holder instead of searching
 * for the views again. Each bind sets the platform type, the validity range, the card number, a
 * use-state marker and a platform icon.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.model.CashCardItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class CashCardAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show up on the
	 * next bind.
	 */
	private ArrayList<CashCardItem> items = null;

	public CashCardAdapter(Context context, ArrayList<CashCardItem> items) {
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
		// The id is the position itself, so ids shift whenever the list is reordered or an entry
		// is added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashCardHolder holder = null;

		// Android passes a non-null convertView when it recycles a row, so only a fresh row pays
		// for inflation and the name-based id lookups.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
					"dk_tool_lv_cashcard_port"), null);
			holder = new CashCardHolder();
			holder.platformTypeView = (TextView) convertView
					.findViewById(ResourceUtil.getId(
							context, "dk_cashcoupon_platform_type_tv"));
			holder.dateTypeView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "dk_cashcoupon_date_type_tv"));
			holder.numberView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "dk_cashcoupon_number"));
			holder.useIcon = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context, "dk_cashcoupon_use_iv"));
			holder.platformIcon = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_cashcoupon_platform_type_iv"));
			holder.useText = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "dk_cashcoupon_use_tv"));
			convertView.setTag(holder);
		} else {
			holder = (CashCardHolder) convertView.getTag();
		}

		holder.platformTypeView.setText(items.get(position).getPlatformType());
		// The start and end values are joined by a hyphen after the fixed prefix, so start S and
		// end E give the prefix followed by "S-E".
		holder.dateTypeView.setText("有效期："+items.get(position).getStartDate() + "-"
				+ items.get(position).getEndDate());
		holder.numberView.setText(items.get(position).getNumber());
		// 0：已使用；1：未使用；2：已过期
		if (items.get(position).getUseState().equals("0")) {
			// Both the icon and the text visibility are set in each branch, because a recycled row
			// may still show the other state from its previous position.
			holder.useIcon.setVisibility(View.VISIBLE);
			holder.useText.setVisibility(View.INVISIBLE);
			holder.useIcon.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"dk_prizecard_used"));
		} else if (items.get(position).getUseState().equals("1")) {
			holder.useIcon.setVisibility(View.INVISIBLE);
			holder.useText.setVisibility(View.VISIBLE);
		} else if (items.get(position).getUseState().equals("2")) {
			holder.useIcon.setVisibility(View.VISIBLE);
			holder.useText.setVisibility(View.INVISIBLE);
			holder.useIcon.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"dk_prizecard_invaild"));
		}
		// A flag of "0" picks the no-platform icon; any other value, including an empty string,
		// picks the platform icon.
		if (items.get(position).getPlatformFlag().equals("0")) {
			holder.platformIcon.setImageResource(ResourceUtil.getDrawableId(context,
					"dk_cashcoupon_no_platform"));
		} else {
			holder.platformIcon.setImageResource(ResourceUtil.getDrawableId(context,
					"dk_cashcoupon_platform"));
		}
		return convertView;
	}

	/**
	 * Created only inside getView and kept on the row view's tag, so there is one holder for each
	 * inflated row, not for each item.
	 */
	class CashCardHolder {
		/** 平台类型 **/
		TextView platformTypeView;
		/** 日期 **/
		TextView dateTypeView;
		/** 卡号 **/
		TextView numberView;
		/** 标注使用过 已过期 **/
		ImageView useIcon;
		/** 平台类型icon **/
		ImageView platformIcon;
		TextView useText;

		private CashCardHolder() {
		}
	}


}
