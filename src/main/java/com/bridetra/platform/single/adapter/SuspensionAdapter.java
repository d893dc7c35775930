/*
 * Shows games as list rows with an icon, a title, a download-count line and a delete button. The
 * count text view in the layout is hidden, and counts appear in the describe line. A null game
 * list becomes an empty list, so the adapter never holds null. Rows are reused through a view
 * holder kept in each view's tag. Icons load only when the network is available and the shared
 * image loader exists. A delete tap reports only the row's position to the optional
 * DeleteClickListener, which can find the game through getGames.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SuspensionAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	private List<DKPointerGameData> games;
	private DeleteClickListener listener;
	private Logger logger = Logger.getLogger(SuspensionAdapter.class.getSimpleName());
	
	public SuspensionAdapter(Context context, List<DKPointerGameData> games){
		this.context=context;
		inflater=LayoutInflater.from(context);
		setGames(games);
	}
	
	public List<DKPointerGameData> getGames() {
		// Returns the list the adapter holds, the same one getView and getCount read.
		return games;
	}

	/**
	 * A null argument becomes a new empty ArrayList, so getCount returns 0 instead of throwing.
	 * The constructor also goes through here.
	 */
	public void setGames(List<DKPointerGameData> games) {
		if(games==null){
			games=new ArrayList<DKPointerGameData>();
		}
		this.games = games;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SuspensionViewHolder holder=null;
		if(convertView==null){
			holder=new SuspensionViewHolder();
			convertView=inflater.inflate(R.getLayoutId(context, "dk_suspension_item"), null);
			// The layout's number view is hidden once, at inflation; reused rows keep it hidden
			// because they come from this branch.
			convertView.findViewById(R.getId(context, "dk_suspension_num_tv")).setVisibility(View.GONE);
			holder.icon = (ImageView) convertView.findViewById(R.getId(context, "dk_suspension_item_iv"));
			holder.title = (TextView) convertView.findViewById(R.getId(context, "dk_suspension_item_tv"));
			holder.describe = (TextView) convertView.findViewById(R.getId(context, "dk_suspension_item_describe_tv"));
			holder.deleteButton = (ImageButton) convertView.findViewById(R.getId(context, "dk_suspension_item_ib"));
			// Storing the holder in the tag lets reused rows skip the view lookups.
			convertView.setTag(holder);
		}else{
			holder=(SuspensionViewHolder) convertView.getTag();
		}
		
		DKPointerGameData game=games.get(position);
		logger.log("------exit dialog common game info is ---" + game.toString());
		holder.title.setText(game.getGameTitle());
		// When offline, or when the loader is null, no image request is made for this bind.
		if (NetworkUtil2.isNetworkAvailable()) {
			ImageLoader imageloader = ImageLoaderHolder.getInstance()
                    .getImageLoader();
            if (imageloader != null) {
                imageloader.displayImage(game.getGameImgUrl()
                        , holder.icon);
            }
		}
        
        try {
            // Integer division truncates. For 12,345, wNum is 1 and yNum is 0, giving "1万次下载". For
            // 300,000,000, yNum is 3, giving "3亿次下载". Counts from 1001 to 9999 are shown as they
            // are.
            int wNum = game.getDownloadNum() / 10000;
            int yNum = wNum / 10000;
            if (yNum > 0 ) {
                holder.describe.setText(yNum + "亿次下载");
            } else if(wNum > 0) {
            	holder.describe.setText(wNum + "万次下载");
            } else {
                if (game.getDownloadNum() > 1000) {
                    holder.describe.setText(game.getDownloadNum() + "次下载");
                } else {
                	// A count of 1000 or less is replaced by DateUtils' random number, which is
                	// stored on the game object, so later binds of that object read it.
                	int rand = DateUtils.randomDownloadNum();
                    game.setDownloadNum(rand);
                    holder.describe.setText(rand + "次下载");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The final position is captured per bind, and each bind replaces the previous listener,
        // so a reused row reports its current position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, delete taps are ignored.
				if(listener!=null){
					listener.onDeleteClick(position);
				}
			}
		});
		
		return convertView;
	}

	class SuspensionViewHolder{
		ImageView icon;
		TextView title;
		TextView describe;
		ImageButton deleteButton;
	}
	
	/**
	 * The listener is read at click time, so one set after rows are bound still receives taps.
	 */
	public void setListener(DeleteClickListener listener){
		this.listener=listener;
	}
	
	public interface DeleteClickListener{
		void onDeleteClick(int position);
	}
	
}
