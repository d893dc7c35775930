/*
 * Adapter for game rows that keeps one inflated row per list position in viewCache instead of
 * recycling convertView, so each position always gets back its own ViewHolder. On every getView
 * the caller paints the row, first through OnViewBindListener and then through OnItemBindListener.
 * The touch and click handlers are then rewired: row clicks go to OnItemClickListener and
 * download-button clicks go to OnItemLongClickListener, both dropped by a 200 ms throttle. The
 * update methods restyle the download button and progress bar from an integer download state and
 * write that state into the item's sortIndex.
 */
package com.bridetra.platform.single.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.item.ItemBase;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class GameListAdapter extends BaseAdapter {
	Context context;
	
	PullToRefreshListView listView;

	/**
	 * Keyed by position, not by item, and never cleared here. After removeItem, a position gets
	 * back the row cached for it earlier, and the bind listeners repaint it with whatever item now
	 * sits there.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	OnItemClickListener itemClickListener = null;

	OnItemLongClickListener itemLongClickListener = null;

	OnItemBindListener itemBindListener = null;

	OnViewBindListener viewBindListener = null;

	/**
	 * Held by reference, so removeItem and clearItems change the caller's list; a null list counts
	 * as zero rows.
	 */
	List<?> items = null;

	public GameListAdapter(Context context) {
		super();
		this.context = context;
	}

	public GameListAdapter(Context context, List<?> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public void setItems(List<?> items) {
		this.items = items;
		// Invalidated rather than changed, since the whole item set has been replaced.
		notifyDataSetInvalidated();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		itemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		itemLongClickListener = onItemLongClickListener;
	}

	public void setOnItemBindListener(OnItemBindListener onItemBindListener) {
		itemBindListener = onItemBindListener;
	}

	public void setViewBindListener(OnViewBindListener onViewBindListener) {
		viewBindListener = onViewBindListener;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		View rootView = null;
		final ViewHolder holder;
		// On a cache miss the row is inflated once and every child view is resolved by resource
		// name. A child missing from the layout leaves its holder field null.
		if (viewCache.get(index) == null) {
			rootView = View.inflate(context, ResourceUtil.getLayoutId(context,
					"dk_item_flip_lv"), null);
			
			holder = new ViewHolder();
			holder.rootView = rootView;
			holder.gameIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_gameshow_icon_iv"));
			holder.describe1Text = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_describe1_tv"));
			holder.describe2Text = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_describe2_tv"));
			holder.gameNameText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_gamename_tv"));
			holder.versionText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_versioncode_tv"));
			holder.downloadLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_download_rl"));
			holder.downloadProgressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_download_pb"));
			holder.progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_progress"));
			holder.downloadButton = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_download_ib"));
			holder.deleteLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_delete_linear"));
			holder.deleteButton = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_delete_tv"));
			holder.cancelButton = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_cancel_tv"));
			holder.upgradeInfoLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_upgradinfo_linear"));
			holder.upgradeInfoText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_upgradeinfo_tv"));
			holder.upgradeExpandButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_upgradeinfo_expand_ib"));
			holder.layout1 = rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_layout1"));
			holder.layout2 = rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_layout2"));
			holder.stateText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_state"));
			holder.sizeText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_id_item_flip_size"));
			
			
			viewCache.put(index, rootView);
			rootView.setTag(holder);
		} else {
			rootView = viewCache.get(index);
			holder = (ViewHolder) rootView.getTag();
		}

		// View binding runs before item binding, so the item listener can override what the view
		// listener set.
		if (viewBindListener != null) {
			viewBindListener.onBindView(rootView, index, holder);
		}

		if (itemBindListener != null) {
			itemBindListener.onBindItem(index, holder);
		}

		// Consuming DOWN and UP keeps the gesture on this row and turns UP into performClick,
		// which reaches the click listener set below. Other actions, such as MOVE, are passed on.
		holder.rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
					return true;
				}
				return false;
			}
		});
		
		holder.downloadButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.performClick();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
					return true;
				}
				return false;
			}
		});
		
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A click that ClickThrottle.isRapidClick(200L) reports as rapid is dropped.
				if (ClickThrottle.isRapidClick(200L))
					return;
				
				// index and holder are captured as finals. Because rows are cached per position,
				// they still match this row when the click arrives.
				if (itemLongClickListener != null) {
					itemLongClickListener.onItemLongClick(index, holder);
				}
			}
		});

		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ClickThrottle.isRapidClick(200L))
					return;
				if (itemClickListener != null) {
					itemClickListener.onItemClick(index, holder);
				}
			}
		});
		
		final TextView upgradeTextView = holder.upgradeInfoText;
		
		// The Boolean in the text view's tag records its state. Null or false switches to the open
		// arrow and a single line and stores true; true switches to the close arrow and multiple
		// lines and stores false. So the first tap collapses the text.
		holder.upgradeExpandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ImageView arrowView = (ImageView)v;
				if(upgradeTextView.getTag() != null && (Boolean)upgradeTextView.getTag())
				{
					arrowView.setImageResource(ResourceUtil.getDrawableId(context, "bg_upgrade_arrow_close"));
					upgradeTextView.setSingleLine(false);
					upgradeTextView.setTag(false);
				}else {
					arrowView.setImageResource(ResourceUtil.getDrawableId(context, "bg_upgrade_arrow_open"));
					upgradeTextView.setSingleLine(true);
					upgradeTextView.setTag(true);
				}
			}
		});

		return rootView;
	}

	public static interface OnItemClickListener {
		public void onItemClick(int index, ViewHolder holder);
	}

	/**
	 * Despite its name, getView calls this for download-button clicks and ignores the returned
	 * value.
	 */
	public static interface OnItemLongClickListener {
		public boolean onItemLongClick(int index, ViewHolder holder);
	}

	public static interface OnItemBindListener {
		public void onBindItem(int index, ViewHolder holder);
	}

	public static interface OnViewBindListener {
		public void onBindView(View v, int index, ViewHolder holder);
	}

	/**
	 * Filled once when a row is first inflated, then stored as that row's tag.
	 */
	public static class ViewHolder {
		View rootView;
		TextView gameNameText;
		//删除布局
		LinearLayout deleteLayout;
		TextView deleteButton;
		TextView cancelButton;
		ImageView gameIcon;
		TextView describe1Text;
		TextView describe2Text;
		TextView versionText;
		TextView downloadButton;
		ProgressBar downloadProgressBar;//进度条
		ProgressBar progressBar;//下载进度
		//升级信息
		LinearLayout upgradeInfoLayout;
		TextView upgradeInfoText;
		ImageView upgradeExpandButton;
		
		RelativeLayout downloadLayout;
		View layout1;
		View layout2;
		TextView stateText;
		TextView sizeText;

	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a row is removed.
		return position;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetInvalidated();
	}

	public void removeItem(int pos) {
		// A negative position, such as -1 from indexOf, is ignored. A position past the end makes
		// List.remove throw IndexOutOfBoundsException.
		if (pos >= 0) {
			items.remove(pos);
			notifyDataSetChanged();
		}
	}

	public void updateDownloadText(ViewHolder holder, Object itemInfo,
			int downloadState, long downloadProgress, String stateInfoStr, String stateSizeStr) {
		// Progress outside 0..100, or no state text, shows layout1. Otherwise layout2 carries the
		// size and state text; for example, progress 45 with a state string shows layout2.
		// INVISIBLE keeps the hidden layout's space, so the row height does not change.
		if (downloadProgress < 0 || downloadProgress > 100||TextUtils.isEmpty(stateInfoStr)) {
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.INVISIBLE);
		}else {
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout1.setVisibility(View.INVISIBLE);
			holder.sizeText.setText(stateSizeStr);
			holder.stateText.setText(stateInfoStr);
		}
		// The button is restyled in both cases.
		updateDownloadButton(holder, itemInfo, downloadState, downloadProgress);
	}

	public void updateDownloadButton(ViewHolder holder, Object itemInfo,
			int downloadState, long downloadProgress) {
		TextView downloadTextButton = holder.downloadButton;
		// Prefers the dk_id_item_flip_progress bar and falls back to the download bar when the
		// layout lacks the first.
		ProgressBar localProgressBar = (holder.progressBar != null ? holder.progressBar
				: holder.downloadProgressBar);

		applyDownloadState(downloadTextButton, localProgressBar, itemInfo, downloadState, downloadProgress);

	}

	public void updateDownloadButtonFromView(View rootView,
			Object itemInfo, int downloadState, long downloadProgress)
	{

		// For callers that hold only the row view. It looks up the button and the
		// dk_id_item_flip_download_pb bar by resource name and never uses the other progress bar.
		TextView downloadTextButton = (TextView) rootView
				.findViewById(ResourceUtil.getViewId(context,
						"dk_id_item_flip_download_ib"));
		ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(ResourceUtil.getViewId(context,
						"dk_id_item_flip_download_pb"));

		applyDownloadState(downloadTextButton, progressBar, itemInfo,
				downloadState, downloadProgress);

	}
	
	private void applyDownloadState(TextView downloadTextButton, ProgressBar progressBar, Object itemInfo,
			int downloadState, long downloadProgress)
	{
		// The state is stored on the item before styling, for every state including unknown ones.
		setSortIndex(itemInfo, downloadState);
		// Only states 0, 2, 4 and 6 touch the progress bar. For the others the bar keeps whatever
		// visibility an earlier call on this cached row gave it.
		switch (downloadState)
		{
			case -1:
			{
				downloadTextButton.setText("下载");
				downloadTextButton.setTextColor(Color.parseColor("#f5f5f5"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_red2"));
				break;
			}
			// Both states share the grey styling, a visible bar set to downloadProgress and the
			// "暂停" label.
			case 0:
			case 2:
			{
				downloadTextButton.setTextColor(Color.parseColor("#6c6c6c"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_grey"));
				long progress = downloadProgress > createTimeOf(itemInfo) ? downloadProgress : createTimeOf(itemInfo);
				progress = progress < 0 ? 0: progress;
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress((int) downloadProgress);
				downloadTextButton.setText("暂停");
				break;
			}
			case 1:
			{
				downloadTextButton.setText("安装");
				downloadTextButton.setTextColor(Color.parseColor("#ffffff"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_blue"));
				break;
			}
			case 4:
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress((int) downloadProgress);
				downloadTextButton.setText("继续");
				downloadTextButton.setTextColor(Color.parseColor("#ffffff"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_blue"));
				break;
			}
			// Catches every state without its own case, such as 3 or 5. Its place before case 6
			// does not matter, because a switch matches by value and this block ends in break.
			default:
			{
				downloadTextButton.setText("已升级");
				downloadTextButton.setTextColor(Color.parseColor("#6c6c6c"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_grey"));
				break;
			}
			// Being the last case, it needs no break; unlike most states, it hides the progress
			// bar.
			case 6:
			{
				downloadTextButton.setText("升级");
				progressBar.setVisibility(View.GONE);
				downloadTextButton.setTextColor(Color.parseColor("#ffffff"));
				downloadTextButton.setBackgroundResource(
						ResourceUtil.getDrawableId(context,
								"dk_btn_download_shape_orange"));
			}
		}
	}

	/**
	 * A row is an ItemBase (the installed games' rows) or a RecommendGameData (the recommend
	 * list's); both keep the state drawn in their sortIndex.
	 */
	private static void setSortIndex(Object itemInfo, int downloadState) {
		// Any other type, null included, is left unchanged.
		if (itemInfo instanceof ItemBase) {
			((ItemBase) itemInfo).sortIndex = downloadState;
		} else if (itemInfo instanceof RecommendGameData) {
			((RecommendGameData) itemInfo).sortIndex = downloadState;
		}
	}

	/** The row's createTime (its percent done while a download runs). */
	private static long createTimeOf(Object itemInfo) {
		if (itemInfo instanceof ItemBase) {
			return ((ItemBase) itemInfo).createTime;
		}
		// Any other type, or null, yields 0.
		return itemInfo instanceof RecommendGameData ? ((RecommendGameData) itemInfo).createTime : 0;
	}
}
