/*
 * Shows IntroduceItem question and answer pairs, each with a 1-based index. Count and item come
 * straight from the constructor's list, and the position serves as the id. Each row is inflated
 * once and keeps its three text views in a tagged holder for reuse.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.platform.model.IntroduceItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class IntroduceAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<IntroduceItem> items = null;

	public IntroduceAdapter(Context context, ArrayList<IntroduceItem> items) {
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
		IntroduceHolder holder = null;

		// Only a new row is inflated and searched for its views by resource name; a recycled row
		// reuses the holder found in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
					"dk_introduce_lv_item_port"), null);
			holder = new IntroduceHolder();
			holder.questionView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_introduce_question"));
			holder.answerView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_introduce_answer"));
			holder.indexView = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "textView_index"));
			convertView.setTag(holder);
		} else {
			holder = (IntroduceHolder) convertView.getTag();
		}

		holder.questionView.setText(items.get(position).getQuestion());
		holder.answerView.setText(items.get(position).getAnswer());
		// Position 2 shows "3". Concatenating with "" makes a String, so setText treats the value
		// as text rather than as a resource id.
		holder.indexView.setText(position + 1 + "");
		return convertView;
	}

	class IntroduceHolder {
		TextView questionView;
		TextView answerView;
		TextView indexView;

		private IntroduceHolder() {
		}
	}
}
