/*
 * Serves game rows for a list: getView inflates one row layout per position, caches it, fills a
 * ViewHolder with the row's widgets and hands the holder to an optional ViewCreatedListener and
 * then to an ItemBinder, which write the item's content. The row's download button forwards to the
 * ItemLongClickListener, and the expand button toggles the upgrade text between one line and full
 * height. Callers set items, binder and listeners before the list asks for rows; the listeners are
 * read when a row is bound or clicked, so they can also be replaced later. updateDownloadState and
 * updateDownloadStateFromView paint a download state onto a row's button and progress bar and
 * record that state on the item.
 */
package com.bridetra.platform.single.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.item.ItemBase;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 翻转列表Adapter
 */
public class FlipListAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to resolve every layout, id and drawable name through R.
     */
    Context context;
    /**
     * Read when the button is clicked, not when the row is built, so setting it after rows exist
     * still takes effect.
     */
    ItemLongClickListener longClickListener = null;
    ItemBinder binder = null;
    ViewCreatedListener viewCreatedListener = null;


    /**
     * Held by reference, not copied, so removeItem and clearItems change the caller's own list as
     * well.
     */
    List<?> items = null;
    PullToRefreshListView listView;
    /**
     * Rows are cached by position and never recycled, so a position keeps its first inflated view
     * for the adapter's lifetime.
     */
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    /**
     * With this constructor getCount stays 0 until setItems is called.
     */
    public FlipListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept as is; later changes to it show up once the adapter is notified.
     */
    public FlipListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        // Invalidates rather than notifies change, but cached row views by position remain.
        this.notifyDataSetInvalidated();
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setBinder(ItemBinder binder) {
        this.binder = binder;
    }

    public void setViewCreatedListener(ViewCreatedListener listener) {
        this.viewCreatedListener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Throws if no items were set, even though getCount reports 0 in that case.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a slot, not an item, and shifts when an
        // earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;

        // Reuses the cached view for this index and ignores convertView, so after a removal a
        // position shows the view built for the old item until rebound.
        if (viewCache.get(index) == null) {
            holder = new ViewHolder();
            // No parent is given, so the row root is inflated without a container; only the views
            // it holds are looked up below.
            view = View.inflate(context, R.getLayout(context, "dk_item_flip_lv"), null);

            holder.iconView = (ImageView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_gameshow_icon_iv"));
            holder.describeText1 = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_describe1_tv"));
            holder.describeText2 = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_describe2_tv"));
            holder.gameNameText = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_gamename_tv"));
            holder.versionText = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_versioncode_tv"));
            holder.downloadLayout = (RelativeLayout) view
                    .findViewById(R.getId(context, "dk_id_item_flip_download_rl"));
            holder.progressBar = (ProgressBar) view
                    .findViewById(R.getId(context, "dk_id_item_flip_download_pb"));
            holder.downloadButton = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_download_ib"));
            holder.deleteLayout = (LinearLayout) view
                    .findViewById(R.getId(context, "dk_id_item_flip_delete_linear"));
            holder.deleteText = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_delete_tv"));
            holder.cancelText = (TextView) view
                    .findViewById(R.getId(context, "dk_id_item_flip_cancel_tv"));

            holder.upgradeLayout = (LinearLayout) view.findViewById(R.getId(context, "dk_id_item_flip_upgradinfo_linear"));
            holder.upgradeInfoText = (TextView) view.findViewById(R.getId(context, "dk_id_item_flip_upgradeinfo_tv"));
            holder.expandButton = (ImageButton) view.findViewById(R.getId(context, "dk_id_item_flip_upgradeinfo_expand_ib"));

            // Stored before the tag is set; both happen only on this first inflation of the
            // position.
            viewCache.put(index, view);
            view.setTag(holder);
        } else {
            view = viewCache.get(index);
            holder = (ViewHolder) view.getTag();
        }

        // The created-listener and binder run on every getView, not only when the view is first
        // inflated.
        if (viewCreatedListener != null) {
            // Runs before the binder, so the binder's writes win over anything this listener sets.
            viewCreatedListener.onViewCreated(view, index, holder);
        }

        if (binder != null) {
            binder.bindItem(index, holder);
        }

        // The row's button forwards to the long-click listener; taps within 200 ms of the last are
        // ignored.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick(200L)) {
                    return;
                }
                if (longClickListener != null) {
                    // The index and holder were captured when getView ran, and the listener's
                    // boolean result is ignored here.
                    longClickListener.onItemLongClick(index, holder);
                }
            }
        });
        
        // Captured per row so each expand button toggles only the text of its own row.
        final TextView upgradeInfoText = holder.upgradeInfoText;
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView buttonView = (ImageView) v;
                // The tag holds the collapsed state: null or false means expanded, so the first
                // tap collapses the text to one line.
                if (upgradeInfoText.getTag() != null
                        && (Boolean) upgradeInfoText.getTag()) {
                    
                    buttonView.setImageResource(R.getDrawable(context,
                                    "bg_upgrade_arrow_close"));
                    upgradeInfoText.setSingleLine(false);
                    upgradeInfoText.setTag(false);
                } else {
                    buttonView.setImageResource(R.getDrawable(context,
                                    "bg_upgrade_arrow_open"));
                    upgradeInfoText.setSingleLine(true);
                    upgradeInfoText.setTag(true);
                }
            }
        });
        return view;
    }

    public void clearItems() {
        // Throws if no items were set.
        items.clear();
        this.notifyDataSetInvalidated();
    }

    public void removeItem(int position) {
        // Negative positions are ignored; a position past the end throws.
        if (position >= 0) {
            // An int argument selects List.remove by index, not by object. Cached views are not
            // shifted: removing position 0 of three items leaves two, and getView(0) returns the
            // view first built for the old item 0 and rebinds it with the new item 0.
            items.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * The adapter ignores the boolean this returns.
     */
    public static interface ItemLongClickListener {
        boolean onItemLongClick(int index, ViewHolder viewHolder);
    }

    /**
     * Called on every getView, so it must set every field it uses each time, since a cached view
     * keeps whatever it was last given.
     */
    public static interface ItemBinder {
        void bindItem(int index, ViewHolder viewHolder);
    }

    /**
     * Called with the cached view on every getView, not only after inflation.
     */
    public static interface ViewCreatedListener {
        void onViewCreated(View view, int index, ViewHolder viewHolder);
    }

    /**
     * Uses the widgets already held by a holder, for callers that have one from bindItem.
     */
    public void updateDownloadState(ViewHolder viewHolder,
            Object itemInfo, int state, long progress) {
        applyDownloadState(viewHolder.downloadButton, viewHolder.progressBar,
                itemInfo, state, progress);
    }

    /**
     * Looks the button and progress bar up by id inside the given row view, for callers that hold
     * only the view.
     */
    public void updateDownloadStateFromView(View view,
            Object itemInfo, int state, long progress) {
        TextView buttonView = (TextView) view.findViewById(R.getId(context, "dk_id_item_flip_download_ib"));
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.getId(context, "dk_id_item_flip_download_pb"));
        applyDownloadState(buttonView, progressBar, itemInfo, state, progress);
    }

    /**
     * An itemInfo that is not an ItemBase is cast to RecommendGameData, so any other non-null type
     * throws ClassCastException, and null throws NullPointerException when the field is written.
     */
    private void applyDownloadState(TextView button, ProgressBar progressBar,
            Object itemInfo, int state, long progress) {
        // The download state is stored in the row's sortOrder (a recommended game) or sortIndex (an
        // installed game's row), so callers that sort by it order items by state.
        if (itemInfo instanceof ItemBase) {
            ((ItemBase) itemInfo).sortIndex = state;
        } else {
            ((RecommendGameData) itemInfo).sortOrder = state;
        }

        // States 0 and 2 share one branch: the progress bar is shown and the button shows the
        // progress number as a percent in green.
        switch (state) {
            case 0:
            case 2: {
                button.setTextColor(Color.parseColor("#5bcd78"));
                button.setBackgroundResource(R.getDrawable(context, "dk_btn_download_shape_green"));
                
                // total is clamped to at least progress and at least 0 but not used afterwards;
                // progress itself is shown as the percent, e.g. progress 42 shows "42%".
                long total = itemInfo instanceof ItemBase ? ((ItemBase) itemInfo).createTime
                        : ((RecommendGameData) itemInfo).createTime;
                if (progress > total) {
                    total = progress;
                }
                if (total < 0) {
                    total = 0;
                }
                long percent = progress;
                progressBar.setVisibility(View.VISIBLE);
                // The long is narrowed to int, so the bar shows the value in its own range only if
                // progress fits the bar's maximum.
                progressBar.setProgress((int) percent);
                button.setText(String.format("%d", percent) + "%");
                break;
            }
            case 4: {
                // State 4 keeps the progress bar visible at the current progress and turns the
                // button orange with a resume label.
                button.setText("继续");
                button.setTextColor(Color.parseColor("#ffa955"));
                button.setBackgroundResource(R.getDrawable(context, "dk_btn_download_shape_orange"));

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) progress);
                break;
            }
            // State -1 leaves the progress bar's visibility unchanged.
            case -1: {
                button.setText("下载");
                button.setTextColor(Color.parseColor("#ff5555"));
                button.setBackgroundResource(R.getDrawable(context, "dk_btn_download_shape_red"));
                
                break;
            }
            case 1: {
                // State 1 hides the progress bar and shows the green install label that
                // DownloadFlipView also sets when binding.
                progressBar.setVisibility(View.GONE);
                button.setText("安装");
                button.setTextColor(Color.parseColor("#5bcd78"));
                button.setBackgroundResource(R.getDrawable(context, "dk_btn_download_shape_green"));
                break;
            }
            // State 6 hides the progress bar and shows an orange update label.
            case 6: {
                button.setText("更新");
                progressBar.setVisibility(View.GONE);
                button.setTextColor(Color.parseColor("#ffa955"));
                button.setBackgroundResource(R.getDrawable(context, "dk_btn_download_shape_orange"));
                break;
            }
            // Unlisted states leave the button and progress bar as they were, apart from
            // sortOrder.
            default:
                break;
        }
    }

    /**
     * Filled once per cached row in getView and kept as that row view's tag, so every later
     * getView for the position gets the same widget references.
     */
    public static class ViewHolder {

        ImageView iconView;
        TextView describeText1;
        TextView describeText2;
        TextView gameNameText;
        TextView versionText;
        TextView downloadButton;
        RelativeLayout downloadLayout;
        ProgressBar progressBar;
        LinearLayout deleteLayout;
        TextView deleteText;
        TextView cancelText;
        
        LinearLayout upgradeLayout;
        TextView upgradeInfoText;
        ImageButton expandButton;
    }

}
