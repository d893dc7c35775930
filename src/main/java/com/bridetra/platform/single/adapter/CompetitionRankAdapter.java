/*
 * Binds each CompetitionItem into a recycled list row that shows rank, best score, event title and
 * date, plus the competition title shared by all rows. The award status of each item decides which
 * of two panels is visible, and whether the rank and score use red text on the plain score
 * background or white text on the selected background. The competition fields from
 * setCompetitionInfo are not read while binding; the two click listeners read them only when
 * tapped, and so do the intents they build. Row views are found once per inflated row, kept in a
 * ViewHolder and stored as the row's tag.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.item.CompetitionItem;
import com.bridetra.platform.single.ui.DKGetAwardActivity;
import com.bridetra.platform.single.ui.DKTopRankActivity;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;

import java.util.ArrayList;

/**
 * Lists the user's competition entries with rank, best score and award state, and opens the rank
 * and award screens on tap.
 */
public class CompetitionRankAdapter extends BaseAdapter {

    /**
     * Used for ResourceUtil name lookups, for reading the award format string, and as the context
     * that starts the rank and award screens.
     */
    private Context context;
    /**
     * Only supplies the best-score suffix through getString with a resource name.
     */
    private PreferenceStore resources;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before setItems runs; getCount calls size on it, so
     * setItems must not be given null.
     */
    private ArrayList<CompetitionItem> items;

    /**
     * These four stay null until setCompetitionInfo runs, and a click before then puts null extras
     * into the intents.
     */
    private String userId;
    private String sessionId;
    private String competitionId;
    private String competitionTitle;

    public CompetitionRankAdapter(Context ctx) {
        this.context = ctx;
        resources = PreferenceStore.getInstance(ctx);
        inflater = LayoutInflater.from(ctx);
        items = new ArrayList<>();
    }

    /**
     * Call this before rows are clicked, because the click intents read these fields when they
     * fire.
     */
    public void setCompetitionInfo(String userId, String sessionId, String competitionId, String title) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.competitionId = competitionId;
        this.competitionTitle = title;
    }

    /**
     * The list is held by reference, so changing it later without calling this leaves the adapter
     * stale.
     */
    public void setItems(ArrayList<CompetitionItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The row position serves as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Resource ids are looked up by name at runtime, so renaming a layout or view id only
            // fails when the row is drawn.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_listview_item_chess"), null);
            holder = new ViewHolder();
            holder.rankText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtRank"));
            holder.scoreText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtScore"));
            holder.doingTitleText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtDoingTitle"));
            holder.eventTitleText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtEventTitle"));
            holder.viewRankButton = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "viewRankLayout"));
            holder.eventDateText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtEventDate"));

            holder.noAwardLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "nonawardLayout"));
            holder.awardLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "awardLayout"));

            holder.getAwardText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "txtGetAward"));
            holder.getAwardButton = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btnGetAward"));
            holder.scoreLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "scoreLayout"));
            holder.rankLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "rankLayout"));
            // The holder is stored as the tag so a recycled row skips every findViewById call
            // below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position comes from the ListView and is always below getCount, which is the size of this
        // same list.
        final CompetitionItem item = items.get(position);
        holder.rankText.setText(String.valueOf(item.getRank()));
        StringBuilder sbBest = new StringBuilder();
        // Example: a bests value of 120 is shown as "120" followed by the text stored under that
        // name.
        sbBest.append(item.getBests()).append(resources.getString("dk_competition_nonchess_bests_desc"));
        holder.scoreText.setText(sbBest.toString());
        holder.doingTitleText.setText(competitionTitle);
        holder.eventTitleText.setText(item.getEventTitle());
        holder.eventDateText.setText(item.getEventDate());
        int status = item.getAwardStatus();
        // award status: 0 no award, 1 award can be claimed, 2 award already claimed
        holder.rankText.setTextColor(Color.RED);
        holder.scoreText.setTextColor(Color.RED);
        holder.scoreLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_score"));
        holder.rankLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_score"));
        if (status == 0) {
            holder.noAwardLayout.setVisibility(View.VISIBLE);
            // When the award panel is hidden, the button's background and enabled state are left
            // as they were, which is harmless because the button is not visible.
            holder.awardLayout.setVisibility(View.GONE);
        } else if (status == 1) {
            holder.noAwardLayout.setVisibility(View.GONE);
            holder.awardLayout.setVisibility(View.VISIBLE);
            holder.getAwardButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_get_award_selector"));
            // It must be re-enabled here because a recycled row that last showed status 2 left the
            // button disabled.
            holder.getAwardButton.setEnabled(true);
            holder.scoreLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_selected"));
            holder.rankLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_selected"));
            // The dk_chess_tip_award format string is filled with the rank, for example rank 3
            // goes into its placeholder.
            holder.getAwardText.setText(String.format(context.getString(ResourceUtil.getStringId(context, "dk_chess_tip_award")), item.getRank()));
            holder.rankText.setTextColor(Color.WHITE);
            holder.scoreText.setTextColor(Color.WHITE);
        } else if (status == 2) {
            holder.noAwardLayout.setVisibility(View.GONE);
            holder.awardLayout.setVisibility(View.VISIBLE);
            holder.getAwardButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_yifajiang"));
            // A disabled button receives no clicks, so its listener below never opens the award
            // screen for an award already claimed.
            holder.getAwardButton.setEnabled(false);
            holder.scoreLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_selected"));
            holder.rankLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_item_selected"));
            // This passes a string resource id, so setText resolves it through the resource
            // overload.
            holder.getAwardText.setText(ResourceUtil.getStringId(context, "dk_chess_tip_getaward"));
            holder.rankText.setTextColor(Color.WHITE);
            holder.scoreText.setTextColor(Color.WHITE);
        }

        // Listeners are replaced on each bind so that a recycled view acts on its current item and
        // position.
        holder.viewRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard drops rapid repeat taps so the activity is not started twice.
                if (!ClickGuard.getInstance().isRapidClick()) {
                    Intent intent = new Intent(context, DKTopRankActivity.class);
                    intent.putExtra("competition_id", competitionId);
                    // putExtra with this object only compiles if CompetitionItem is Serializable
                    // or Parcelable; the rank screen receives the whole item.
                    intent.putExtra("partin_item", item);
                    context.startActivity(intent);
                }
            }
        });
        holder.getAwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.getInstance().isRapidClick()) {
                    // competitionId, competitionTitle, userId and sessionId are read when the
                    // click fires. A setCompetitionInfo call after binding therefore changes what
                    // rows that are already drawn send.
                    Intent intent = new Intent(context, DKGetAwardActivity.class);
                    intent.putExtra("competition_id", competitionId);
                    intent.putExtra("competition_title", competitionTitle);
                    intent.putExtra("userid", userId);
                    intent.putExtra("sessionid", sessionId);
                    intent.putExtra("event_date", item.getEventDate());
                    intent.putExtra("competition_event_id", item.getEventId());
                    intent.putExtra("competition_event_title", item.getEventTitle());
                    // Passes the row position so the award screen can tell which entry was
                    // claimed.
                    intent.putExtra("dk_competition_chess_index_award", position);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Inner class, so each holder keeps a reference to the adapter. Any field is null if the row
     * layout lacks that id, and binding then throws NullPointerException.
     */
    class ViewHolder {
        TextView rankText;
        TextView scoreText;
        TextView doingTitleText;
        TextView eventTitleText;
        TextView eventDateText;
        Button viewRankButton;
        RelativeLayout awardLayout;
        LinearLayout noAwardLayout;
        LinearLayout scoreLayout;
        LinearLayout rankLayout;
        TextView getAwardText;
        Button getAwardButton;
    }

}
