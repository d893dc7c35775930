/*
 * Lists PrivateQuestionItem entries with title, time, status and reply, reusing rows through a
 * tagged holder. getItem delegates to getQuestion, which reads the constructor's list directly.
 * The time and status lines are built by String.format from string-resource templates looked up by
 * name. The reply area is collapsed when there is no reply text.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.ui.entity.PrivateQuestionItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 私人订制提问
 */
public class PrivateQuestionAdapter extends BaseAdapter {
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<PrivateQuestionItem> items;

	public PrivateQuestionAdapter(Context context,
			ArrayList<PrivateQuestionItem> items) {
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
		PrivateQuestionHolder holder = null;
		PrivateQuestionItem item = null;

		if (convertView == null) {
			// Only a new row is inflated and has its five views looked up by name; a recycled row
			// reuses the holder from its tag.
			convertView = inflater.inflate(
					ResourceUtil.getLayoutId(context, "dk_fragment_private_item_title"),
					null);
			holder = new PrivateQuestionHolder();
			holder.titleView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_my_question_title"));
			holder.timeView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_my_question_time"));
			holder.statusView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_question_status"));
			holder.replyView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_tv_my_question_reply"));
			holder.replyLayout = (LinearLayout) convertView
					.findViewById(ResourceUtil.getId(context,
							"dk_layout_my_question_reply"));
			convertView.setTag(holder);
		} else {
			holder = (PrivateQuestionHolder) convertView.getTag();
		}

		// Binding is skipped when the list is empty, leaving the row untouched.
		if (items != null && items.size() != 0) {

			holder.titleView.setText(getQuestion(position).getTitle());
			// The template from dk_customer_question_time is passed to String.format with the time
			// as its single argument, so the template needs a format specifier that matches that
			// value.
			holder.timeView.setText(String
					.format(context
							.getString(ResourceUtil.getStringId(context,
									"dk_customer_question_time")), getQuestion(
									position).getTime()));
			// Built the same way as the time line, from the dk_customer_question_status template
			// with the status value.
			holder.statusView.setText(String.format(context
					.getString(ResourceUtil.getStringId(context,
							"dk_customer_question_status")), getQuestion(
					position).getStatus()));
			holder.replyView.setText(getQuestion(position).getReply());
			
			// 没有客服回复时隐藏回复区域
			if(getQuestion(position).getReply() == null){
				holder.replyLayout.setVisibility(View.GONE);
			}else if("".equals(getQuestion(position).getReply())){
				holder.replyLayout.setVisibility(View.GONE);
			}else{
				// Visibility is set in every branch, because a recycled row would otherwise keep
				// the reply area as its previous item left it.
				holder.replyLayout.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Same lookup as getItem but typed; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public PrivateQuestionItem getQuestion(int position) {

		return items.get(position);
	}

	class PrivateQuestionHolder {
		TextView titleView;
		TextView timeView;
		TextView statusView;
		TextView replyView;
		LinearLayout replyLayout;

		private PrivateQuestionHolder() {
		}
	}
}
