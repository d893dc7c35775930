package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The lottery's list of games that also hold a lottery: icon, name, description, and a download
 * button that tells the item click listener.
 */
public class RecommendAdapter extends BaseAdapter {

	/** Told when a row's download button is pressed. */
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	private final Context context;
	private List<DKPointerGameData> data;
	private ItemClickListener itemClickListener;

	public RecommendAdapter(Context context, List<DKPointerGameData> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<DKPointerGameData> data) {
		this.data = data;
	}

	public List<DKPointerGameData> getData() {
		return data == null ? new ArrayList<DKPointerGameData>() : data;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "dk_draw_recommend_item"), parent, false);
		}
		DKPointerGameData game = data.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_item_name")))
				.setText(game.getGameTitle());
		((TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_item_desc")))
				.setText(game.getDldesc());
		if (ImageLoaderHolder.getInstance().getImageLoader() != null) {
			ImageLoaderHolder.getInstance().getImageLoader().displayImage(game.getGameImgUrl(),
					(ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_item_icon")));
		}
		convertView.findViewById(ResourceUtil.getViewId(context, "dk_draw_item_download"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(position);
						}
					}
				});
		return convertView;
	}
}
