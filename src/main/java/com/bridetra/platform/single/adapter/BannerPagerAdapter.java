/*
 * Serves a given list of ImageViews as banner pages, pairing image i with banner item i, so the
 * item list must be at least as long as the image list. Each page's image gets a RecommendGameData
 * copy of its item as its tag, and this adapter as its click listener. A click passes a 500 ms
 * throttle, then the item's open type decides whether to start a download, open a promotion URL,
 * open a page or download depending on the current game info, or open the lottery. After any of
 * these the BannerCallback, if set, is told.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.DownloadLauncher;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.view.BannerCallback;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Context context;
	private List<BannerItem> items;
	private List<ImageView> images;
	private BannerCallback listener;

	public BannerPagerAdapter(Context context, List<ImageView> images,
			List<BannerItem> items, BannerCallback listener) {
		this.context = context;
		this.images = images;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The page object is the ImageView itself, so isViewFromObject can compare by identity and
		// destroyItem can remove it directly.
		ImageView imageView = images.get(position);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		((ViewPager) container).addView(imageView);
		// The tag is rebuilt each time the page is instantiated, so onClick reads a copy of the
		// current item at that index.
		imageView.setTag(toGameInfo(items, position));
		imageView.setOnClickListener(this);
		return images.get(position);
	}
	
	
	/**
	 * Copies the display, download and open fields of the banner item at position into a new
	 * RecommendGameData that launchItem and onClick can use.
	 */
	private RecommendGameData toGameInfo(List<BannerItem> items, int position){
		RecommendGameData gameInfo=new RecommendGameData();
		gameInfo.setGameId(items.get(position).getGameId());
		gameInfo.setGameName(items.get(position).getGameName());
		gameInfo.setApkName(items.get(position).getApkName());
		gameInfo.setGameDownloadUrl(items.get(position).getGameDownloadUrl());
		gameInfo.setApkSize(items.get(position).getApkSize());
		gameInfo.setGameIconUrl(items.get(position).getGameIconUrl());
		gameInfo.setHDownApkName(items.get(position).getHDownApkName());
		gameInfo.setSupportHDown(items.get(position).getSupportHDown());
		gameInfo.setGameDesc(items.get(position).getGameDesc());
		
		gameInfo.setPackageName(items.get(position).getPackageName());
		gameInfo.setAdslottery(items.get(position).getAdslottery());
		gameInfo.setPopularizeUrl(items.get(position).getPopularizeUrl());
		gameInfo.setOpenType(items.get(position).getOpenType());
		return gameInfo;
	}

	@Override
	public int getCount() {
		// The count follows the images, not the items.
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		if (view == object) {
			return true;
		}
		return false;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		// Views without a RecommendGameData tag are ignored and the callback is not notified.
		if (v.getTag() instanceof RecommendGameData) {

			// A click within 500 ms of the previous one is dropped before anything opens.
			if (ClickThrottle.isRapidClick(500)) {
				return;
			}

			RecommendGameData item = (RecommendGameData) v.getTag();
			
			// Open type 1 and any unknown type start the download path. Type 2 opens the promotion
			// URL, type 3 depends on the game info, and type 4 opens the lottery.
			switch (item.getOpenType()) {
			case 1:
				launchItem(item);
				break;

			case 2:
				// A null or empty promotion URL opens nothing, but the banner callback below still
				// fires.
				if(item.getPopularizeUrl()!=null&&!"".equals(item.getPopularizeUrl())){
					DateUtils.openUrl(item.getPopularizeUrl(), context, "popularize_url");
				}
				break;
				
			case 3:
				DKCrossRecommendData gameInfo=null;
				// With no game info, type 3 does nothing. Suspend show type 2 opens the page URL,
				// and any other type takes the download path.
				if(PlatformApiImpl.getInstance().getGameInfo()!=null){
					gameInfo=PlatformApiImpl.getInstance().getGameInfo();
					if(gameInfo.getSuspendShowType()==2){
						DateUtils.openUrl(gameInfo.getSuThreePageUrl(), 
								context, "su_three_pageurl");
					}else{
						launchItem(item);
					}
				}
				break;
				
			case 4:
				// The lottery's result string is ignored.
				PlatformApiImpl.getInstance().openLottery(new IDKSDKCallBack() {
	                @Override
	                public void onResponse(String result) {
	                }
	            });
				break;

			default:
				launchItem(item);
				break;
			}
			
			// Runs after every open type, including those that opened nothing.
			if (listener != null) {
				listener.onBannerClicked();
			}

		}
	}
	
	private void launchItem(RecommendGameData item){
		DownloadLauncher downloadLauncher = DownloadLauncher.getInstance();
		// The download starts only when checkDownloadState returns false; on true nothing more
		// happens here.
		if (!downloadLauncher.checkDownloadState(context, item.getGameName()
				, item.getApkSize(), item.getPackageName()
				, item.getVersionName(), item.getVersionCode()
				, Constants.DOWNLOAD_FROM_BANNER)){
			downloadLauncher.setGameData(null, item, false);
			downloadLauncher.beginDownload(context);
		}
	}
}
