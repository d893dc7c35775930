/*
 * Shows a list of ChargeCardItem rows with date, value, number, password and type, reusing rows
 * through a holder stored in the view's tag. getCount, getItem and getItemId read the
 * constructor's list directly, with the position as the id. On each bind, getView also attaches
 * long-click listeners to the number and password fields. A long press copies the trimmed text to
 * the system clipboard through the deprecated text ClipboardManager and shows a short toast.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.model.ChargeCardItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class ChargeCardAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<ChargeCardItem> items = null;

	public ChargeCardAdapter(Context context, ArrayList<ChargeCardItem> items) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChargeCardHolder holder = null;

		if (convertView == null) {
			// Inflation and the five name-based view lookups happen only for a new row; recycled
			// rows take the cached holder from their tag.
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
					"dk_tool_lv_chargecard_port"), null);
			holder = new ChargeCardHolder();
			holder.dateView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_list_chargecarddate"));
			holder.valueView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "textView_value"));
			holder.numberView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "tv_chargecard_number"));
			holder.passwordView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_chargecardpassword"));
			holder.typeView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "tv_chargecardtype"));
			convertView.setTag(holder);
		} else {
			holder = (ChargeCardHolder) convertView.getTag();
		}

		holder.dateView.setText(items.get(position).getDate());
		holder.valueView.setText(items.get(position).getValue());
		holder.numberView.setText(items.get(position).getNumber());
		holder.passwordView.setText(items.get(position).getPassword());
		holder.typeView.setText(items.get(position).getType());

		// A new listener is set on every bind because the row may be recycled for another
		// position, and the captured final position must match the item currently shown.
		holder.numberView.setOnLongClickListener(new View.OnLongClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// trim strips surrounding whitespace before copying, so " 1234 " is copied as
				// "1234".
				clipboardManager.setText(items.get(position).getNumber().trim());
				Toast.makeText(context, "卡号已复制到剪贴板", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click unconsumed, so any other long-click
				// handling on the view can still run.
				return false;
			}
		});

		holder.passwordView
				.setOnLongClickListener(new View.OnLongClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onLongClick(View v) {
						ClipboardManager clipboardManager = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Same as the number listener: the item is read again at the captured
						// position, so the copied password is the one shown in this row.
						clipboardManager
								.setText(items.get(position).getPassword().trim());
						Toast.makeText(context, "密码已复制到剪贴板", Toast.LENGTH_SHORT).show();
						return false;
					}
				});
		return convertView;
	}

	class ChargeCardHolder {
		/** 日期 **/
		TextView dateView;
		/** 价值 **/
		TextView valueView;
		TextView numberView;
		TextView passwordView;
		TextView typeView;

		private ChargeCardHolder() {
		}
	}
}
