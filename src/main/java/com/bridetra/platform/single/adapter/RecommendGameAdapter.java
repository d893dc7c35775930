/*
 * Shows a list of GameItem entries in recycled rows, each with a title and an icon fetched from
 * the item's URL. Views are found once, cached in a ViewHolder and stored as the row's tag. Icons
 * are requested only when NetworkUtil reports a connection, and only when the shared
 * ImageLoaderHelper supplies a loader.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of recommended games showing a title and an icon loaded from its URL.
 */
public class RecommendGameAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and never copied, and there is no setter. A caller that changes this list
     * must call notifyDataSetChanged itself.
     */
    private List<GameItem> games;

    public RecommendGameAdapter(Context ctx, List<GameItem> games) {
        this.context = ctx;
        this.games = games;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than game identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the root layout parameters of dk_recommend_game_item are
            // ignored.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_recommend_game_item"), null);
            holder.iconImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_recommend_game_icon"));
            holder.titleText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_recommend_game_title"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameItem item = games.get(position);
        // The title is set on every bind, so recycled rows always show the current game's title
        // even when the icon is not updated.
        holder.titleText.setText(item.getTitle());
        // Icons load only when the network is up; offline, a recycled view keeps the previous
        // row's image.
        if (NetworkUtil.isNetworkAvailable()) {
            ImageLoader imageLoader = ImageLoaderHelper.getInstance().getImageLoader();
            // The image loader can be null, in which case the icon is left unchanged.
            if (imageLoader != null) {
                // displayImage fetches the URL in the background and sets the bitmap on
                // holder.iconImage once it is ready.
                imageLoader.displayImage(item.getIconUrl(), holder.iconImage);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iconImage;
        TextView titleText;
    }

}
