/*
 * Lists CommonQuestionItem titles, each prefixed with a 1-based sequence number. getItem delegates
 * to getQuestion, which reads the constructor's list directly. Rows are inflated once and reuse a
 * tagged holder of two text views.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.platform.ui.entity.CommonQuestionItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 常用问题
 */
public class CommonQuestionAdapter extends BaseAdapter {
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<CommonQuestionItem> items;

	public CommonQuestionAdapter(Context context,
			ArrayList<CommonQuestionItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getQuestion(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonQuestionHolder holder = null;
		CommonQuestionItem item = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					ResourceUtil.getLayoutId(context, "dk_fragment_common_item_title"),
					null);
			holder = new CommonQuestionHolder();
			holder.numberView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_question_number"));
			holder.titleView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_question_title"));
			convertView.setTag(holder);
		} else {
			holder = (CommonQuestionHolder) convertView.getTag();
		}

		// Binding is skipped when the list is empty, leaving the row as it was inflated or
		// recycled.
		if (items != null && items.size() != 0) {
			// The label is position plus one, so position 0 shows "1". Appending "" turns the int
			// into a String, so the text overload of setText is used and not the resource-id
			// overload.
			holder.numberView.setText(position + 1 + "");
			holder.titleView.setText(getQuestion(position).getTitle());
		}

		return convertView;
	}

	/**
	 * There is no bounds check, so a position outside the list throws IndexOutOfBoundsException
	 * from ArrayList.get.
	 */
	public CommonQuestionItem getQuestion(int position) {
		return items.get(position);
	}

	class CommonQuestionHolder {
		TextView numberView; // 问答序号
		TextView titleView; // 问答标题

		private CommonQuestionHolder() {
		}
	}
}
