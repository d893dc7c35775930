/*
 * Feeds a list view with rank entries, drawing each as a row with rank number, nickname, cup
 * images and a best-score line. The adapter owns its own list, which setItems and the add methods
 * fill or extend; each of them calls notifyDataSetChanged so the list redraws. getView reuses rows
 * through a ViewHolder stored in the row's tag. It then restyles the row from the entry's rank and
 * the current rank type, and highlights the row whose user id matches the one given at
 * construction. Resource ids are looked up by name at runtime through ResourceUtil, and the
 * best-score suffix comes from PreferenceStore.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collection;

public class NonchessRankAdapter extends BaseAdapter {

    private Context context;
    private PreferenceStore resources;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter. The setters copy entries into it rather than keeping the caller's
     * list, so later changes to that list do not show until they are passed in again.
     */
    private ArrayList<NonchessMyRankItem> items;
    /**
     * The values 0 and 1 select the cup styling in getView, and 1 also uses a second cup image.
     */
    private int rankType;
    /**
     * Id of the row to highlight. With the one-argument constructor it stays null, and no row
     * matches because equals against null is false.
     */
    private String userId;

    public NonchessRankAdapter(Context ctx) {
        this.context = ctx;
        resources = PreferenceStore.getInstance(ctx);
        inflater = LayoutInflater.from(ctx);
        items = new ArrayList<>();
    }

    /**
     * Chains to the first constructor so the inflater, preference store and empty list exist
     * before the rank type and user id are stored.
     */
    public NonchessRankAdapter(Context ctx, int rankType, String userId) {
        this(ctx);
        this.rankType = rankType;
        this.userId = userId;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place: clear then addAll keeps the same list object. The rank type
     * is set first so the single redraw already uses it.
     */
    public void setItems(ArrayList<NonchessMyRankItem> items, int rankType) {
        this.rankType = rankType;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Puts the entries before those shown, e.g. the page above the player's own rank.
     */
    public void addItemsAtTop(Collection<NonchessMyRankItem> newItems) {
        // Inserting at index 0 keeps the new entries in their own order, so entries 4 and 5 added
        // above 6 and 7 give 4, 5, 6, 7.
        this.items.addAll(0, newItems);
        notifyDataSetChanged();
    }

    /**
     * Puts the entries after those shown, e.g. the next page of a rank list.
     */
    public void addItemsAtBottom(Collection<NonchessMyRankItem> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Sets the rank type before appending, so the one notifyDataSetChanged from addItemsAtBottom
     * redraws with the new type.
     */
    public void addItems(Collection<NonchessMyRankItem> newItems, int rankType) {
        this.rankType = rankType;
        addItemsAtBottom(newItems);
    }

    /**
     * The rank screens pass the screen orientation in the rank type's place.
     */
    public void setOrientation(int orientation) {
        setRankType(orientation);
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
        // The position serves as the id, so every id shifts when addItemsAtTop inserts entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates the row and looks up its child views only for a fresh row. A recycled row takes
        // its holder from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_listview_item_top_nonchess"), null);
            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "dk_layout"));
            holder.rankNumText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtRankNum"));
            holder.nicknameText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtNickname"));
            holder.cupImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "topImgCup"));
            // rank type 1 shows a second cup image
            if (rankType == 1) {
                // The second cup is looked up only when the row is first inflated. A row built
                // under another rank type therefore keeps this holder field null, which is why
                // every later use checks it.
                holder.cupDuplicationImage = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "topImgCupDuplication"));
            }
            holder.bestsText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtBests"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NonchessMyRankItem item = items.get(position);

        // Ranks 1 to 3 get their own number background and cup art; for example, rank 2 uses the
        // second-place pair. Any other rank gets the normal background and, by rank type, a grey
        // cup for 0 or star images for 1.
        switch (item.getRankNum()) {
            case 1:
                holder.rankNumText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_bg_first"));
                holder.cupImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_first"));
                if (rankType == 1) {
                    if (holder.cupDuplicationImage != null) {
                        holder.cupDuplicationImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_first"));
                    }
                }
                break;
            case 2:
                holder.rankNumText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_bg_second"));
                holder.cupImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_second"));
                if (rankType == 1) {
                    if (holder.cupDuplicationImage != null) {
                        holder.cupDuplicationImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_second"));
                    }
                }
                break;
            case 3:
                holder.rankNumText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_bg_third"));
                holder.cupImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_third"));
                if (rankType == 1) {
                    if (holder.cupDuplicationImage != null) {
                        holder.cupDuplicationImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_third"));
                    }
                }
                break;
            default:
                holder.rankNumText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_normal_bg"));
                if (rankType == 0) {
                    holder.cupImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_cup_hui"));
                } else if (rankType == 1) {
                    holder.cupImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_star"));
                    if (holder.cupDuplicationImage != null) {
                        holder.cupDuplicationImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_star"));
                    }
                }
                break;
        }

        // The rank number is drawn as text over the background chosen above.
        holder.rankNumText.setText(String.valueOf(item.getRankNum()));
        String nikcname = item.getNickName();
        // A null or empty nickname falls back to the default nickname string resource, which is
        // passed by its id.
        if (nikcname == null || ("".equals(nikcname))) {
            holder.nicknameText.setText(ResourceUtil.getStringId(context, "dk_user_nickname_default"));
        } else {
            holder.nicknameText.setText(nikcname);
        }
        // The adapter's userId is the argument here, so when it is null the result is simply
        // false. Both branches set the color and background because a recycled row may still carry
        // the other style.
        if (item.getUserId().equals(userId)) {
            holder.nicknameText.setTextColor(Color.WHITE);
            holder.rootLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_selected"));
        } else {
            holder.nicknameText.setTextColor(ResourceUtil.getColor(context, "dk_color_A2745B"));
            holder.rootLayout.
                    setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_normal"));
        }
        // Builds the best value followed by the localized suffix from PreferenceStore; for
        // example, 12 becomes "12" plus that suffix.
        StringBuilder sbBest = new StringBuilder();
        sbBest.append(item.getBests()).append(resources.getString("dk_competition_nonchess_bests_desc"));
        holder.bestsText.setText(sbBest.toString());

        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag. cupDuplicationImage stays null unless
     * the row was inflated while the rank type was 1.
     */
    class ViewHolder {
        RelativeLayout rootLayout;
        TextView rankNumText;
        TextView nicknameText;
        ImageView cupImage;
        ImageView cupDuplicationImage;
        TextView bestsText;
    }

}
