/*
 * Shows a list of task records, one row each, with the record's url as the title, a labelled time
 * line and an action button. The button's text, colour and background depend on the record's index
 * (0, 1 or 2) and, for index 0, on its count. Rows are reused through a view holder kept in each
 * view's tag. A tap on a row's button goes to the optional ItemClickListener with the row's
 * position and record.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.item.TaskRecord;
import com.bridetra.platform.single.util.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{

	private Context context;
	private List<TaskRecord> records;
	private LayoutInflater inflater;
	/**
	 * Stays null until setItemClickListener is called; until then button taps do nothing.
	 */
	private ItemClickListener listener;
	
	public HistoryAdapter(Context context, List<TaskRecord> records){
		this.context = context;
		this.records = records;
		inflater = LayoutInflater.from(context);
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
		HistoryViewHolder holder;
		if(convertView==null){
			holder=new HistoryViewHolder();
			convertView=inflater.inflate(R.getLayoutId(context, "dk_draw_historyrecord_listitem"), null);
			holder.title=(TextView) convertView.findViewById(R.getId(context, "id_tv_title"));
			holder.validTime=(TextView) convertView.findViewById(R.getId(context, "id_tv_validtime"));
			holder.button=(Button) convertView.findViewById(R.getId(context, "id_btn_exe"));
			
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		}else{
			holder=(HistoryViewHolder) convertView.getTag();
			Log.d("adapter", "convertView id:"+convertView.hashCode());
		}
		
		final TaskRecord taskRecord=records.get(position);
		holder.title.setText(taskRecord.getUrl());
		
		// The record's path follows a label chosen by index: 0 gives "有效期" (valid until), 1 gives
		// "领奖时间" (claim time), and any other value gives "失效期" (expired).
		switch (taskRecord.getIndex()) {
			case 0:
				holder.validTime.setText("有效期:"+taskRecord.getPath());
				break;
			case 1:
				holder.validTime.setText("领奖时间:"+taskRecord.getPath());
				break;
			default:
				holder.validTime.setText("失效期:"+taskRecord.getPath());
				break;
		}
		
		// Index 0 with count 5 shows a blue "查看" (view), and index 0 with any other count shows an
		// orange "领取" (claim). Index 1 shows the blue "查看". Index 2 clears the text and uses the
		// time-passed drawable. Other indices leave the button as the reused view last had it.
		switch (taskRecord.getIndex()) {
		case 0:
			if(taskRecord.getCount()==5){
				holder.button.setText("查看");
				holder.button.setTextColor(Color.parseColor("#448bdc"));
				holder.button.setBackgroundResource(R.getDrawableId(context, "dk_draw_historyrecord_btn_selector"));
			}else{
				holder.button.setText("领取");
				holder.button.setTextColor(Color.parseColor("#f88a21"));
				holder.button.setBackgroundResource(R.getDrawableId(context, "dk_draw_historyrecord_btn_selector"));
			}
			break;
		case 1:
			holder.button.setText("查看");
			holder.button.setTextColor(Color.parseColor("#448bdc"));
			holder.button.setBackgroundResource(R.getDrawableId(context, "dk_draw_historyrecord_btn_selector"));
			break;
		case 2:
			holder.button.setText(null);
			holder.button.setBackgroundResource(R.getDrawableId(context, "dk_draw_icon_timepassed"));
			break;
		default:
			break;
		}
		
		// A new listener is set on every bind, so a reused row reports its current position and
		// record. The listener field is read at click time, so a listener set after binding still
		// receives the tap.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onItemClick(position, taskRecord);
				}
			}
		});
		
		return convertView;
	}

	class HistoryViewHolder{
		TextView title;
		TextView validTime;
		Button button;
	}
	
	public void setItemClickListener(ItemClickListener listener){
		this.listener=listener;
	}
	
	public interface ItemClickListener{
		void onItemClick(int position, TaskRecord taskRecord);
	}
	
}
