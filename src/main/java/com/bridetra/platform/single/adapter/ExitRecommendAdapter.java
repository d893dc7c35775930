/*
 * Shows recommended games as list rows with an icon, a title and a download count. Rows are reused
 * through a view holder kept in each view's tag. Icons load only when the network is available and
 * the shared image loader exists. Counts are shown in units of 亿 (10^8) or 万 (10^4), or as the
 * plain number. A count of 1000 or less is replaced by a random number that is also written back
 * into the game.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExitRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<DKPointerGameData> games;
	private LayoutInflater inflater;
	/**
	 * Used only to log each game as its row binds.
	 */
	private Logger logger = Logger.getLogger(ExitRecommendAdapter.class.getSimpleName());
	
	public ExitRecommendAdapter(Context context, List<DKPointerGameData> games){
		this.context=context;
		this.games=games;
		inflater=LayoutInflater.from(context);
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExitViewHolder holder=null;
		if(convertView==null){
			holder=new ExitViewHolder();
			convertView=inflater.inflate(R.getLayoutId(context, "dk_exit_recommend_game_item"), null);
			holder.icon = (ImageView) convertView.findViewById(R.getId(context, "dk_recommend_game_icon"));
			holder.title = (TextView) convertView.findViewById(R.getId(context, "dk_recommend_game_title"));
			holder.countText = (TextView) convertView.findViewById(R.getId(context, "dk_recommend_game_num_tv"));
			// Storing the holder in the tag lets reused rows skip the view lookups.
			convertView.setTag(holder);
		}else{
			holder=(ExitViewHolder) convertView.getTag();
		}
		
		DKPointerGameData game=games.get(position);
		logger.log("------exit dialog common game info is ---" + game.toString());
		holder.title.setText(game.getGameTitle());
		// When offline, or when the loader is null, no image request is made for this bind.
		if (NetworkUtil2.isNetworkAvailable()) {
			ImageLoader imageloader = ImageLoaderHolder.getInstance().getImageLoader();
			if (imageloader != null) {
				imageloader.displayImage(game.getGameImgUrl(), holder.icon);
			}
		}
        try {
            // Integer division truncates. For 250,000,000, wNum is 25,000 and yNum is 2, giving
            // "2亿次下载". For 35,000, wNum is 3, giving "3万次下载". For 5,000, both are 0 and the plain
            // number 5000 is shown.
            int wNum = game.getDownloadNum() / 10000;
            int yNum = wNum / 10000;
            if (yNum > 0 ) {
            	holder.countText.setText(yNum + "亿次下载");
            } else if (wNum > 0) {
            	holder.countText.setText(wNum + "万次下载");
            } else {
                if (game.getDownloadNum() > 1000) {
                	holder.countText.setText(game.getDownloadNum() + "次下载");
                } else {
                	// The random count is stored on the game object itself, so later binds of that
                	// same object read this value.
                	int rand=DateUtils.randomDownloadNum();
                    game.setDownloadNum(rand);
                    holder.countText.setText(rand + "次下载");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return convertView;
	}
	
	class ExitViewHolder{
		ImageView icon;
		TextView title;
		TextView countText;
	}

}
