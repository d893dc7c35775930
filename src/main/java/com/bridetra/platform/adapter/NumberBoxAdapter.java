/*
 * Binds a list of game gift-code items to rows, each showing title, end time, code, a price in
 * yuan, the gift content and a logo loaded by an image loader, plus a button that copies the code.
 * getView inflates a row only when no recycled view is given, caches its child views in a holder
 * stored as the row's tag, and then rebinds every field from the item at that position. The
 * adapter keeps the caller's list itself rather than a copy, so changes to that list appear the
 * next time the list view asks for rows.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.model.NumberBoxItem;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Adapter for game gift codes, with logo loading and a copy button.
 */
public class NumberBoxAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<NumberBoxItem> items = null;
    boolean pending = false;
    /**
     * One loader per adapter, created in the constructor and used for every row's logo.
     */
    private ImageLoader imageLoader;

    public NumberBoxAdapter(Context context, ArrayList<NumberBoxItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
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
        // The position doubles as the row id, so ids follow list order and are not stable when
        // items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NumberBoxHolder holder = null;
        // Child views are looked up only here, once per inflated row; a reused row takes them from
        // its tag, which skips findViewById on each bind.
        if (convertView == null) {
            // Layout depends on orientation at inflate time only; a recycled row keeps the layout
            // it was inflated with.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
                        "dk_numberbox_lv_item_land"), null);
            } else {
                convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
                        "dk_numberbox_lv_item_port"), null);
            }
            holder = new NumberBoxHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_game_title"));
            holder.endTimeView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_game_endtime"));
            holder.numberView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_game_number"));
            holder.valueView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_gamebox_value"));
            holder.contentView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_numberbox_content"));
            holder.logoView = (ImageView) convertView.findViewById(ResourceUtil
                    .getId(context, "iv_numberbox_gamelogo"));
            holder.moreView = (ImageView) convertView.findViewById(ResourceUtil
                    .getId(context, "iv_numberbox_more"));
            holder.copyButton = (Button) convertView.findViewById(ResourceUtil.getId(
                    context, "btn_gamenumberbox_copy"));
            holder.contentLayout =  (RelativeLayout) convertView.findViewById(ResourceUtil.getId(context, "rl_content"));
            convertView.setTag(holder);
        } else {
            holder = (NumberBoxHolder) convertView.getTag();
        }

        // Every field is set on every bind, since a reused row still holds the previous item's
        // text.
        holder.titleView.setText(items.get(position).getTitle());
        holder.endTimeView.setText(items.get(position).getEndTime());
        holder.numberView.setText(items.get(position).getNumber());
        // The value gets the yuan sign appended, so a value of 10 reads 10元.
        holder.valueView.setText(new StringBuilder(String
                .valueOf(items.get(position).getValue())).append("元").toString());
        // The content follows a fixed label; a null content is appended as the text null.
        holder.contentView.setText(new StringBuilder("礼包内容：").append(
                items.get(position).getContent()).toString());
        // The URL is stored as the logo's tag before loading, and a placeholder is set first, so a
        // recycled row doesn't show the previous game's logo while loading.
        holder.logoView.setTag(items.get(position).getLogoUrl());
        holder.logoView.setImageResource(ResourceUtil.getDrawableId(context, "dk_numberbox_gamelogo_bg"));

        imageLoader.display(items.get(position).getLogoUrl(), holder.logoView);
        // The more icon is always hidden.
        holder.moreView.setVisibility(View.GONE);

        // A fresh listener replaces the row's previous one on each bind, so the code copied is
        // always that of the item now shown.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed gift code; a null number throws.
                clipboardManager.setText(items.get(position).getNumber().trim());
                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so they are found once per inflated row; it is stored as the row's
     * tag and read back on reuse.
     */
    public class NumberBoxHolder {
        public ImageView logoView;
        TextView titleView;
        TextView endTimeView;
        TextView numberView;
        TextView valueView;
        TextView contentView;
        ImageView moreView;
        RelativeLayout contentLayout;
        Button copyButton;
    }
}
