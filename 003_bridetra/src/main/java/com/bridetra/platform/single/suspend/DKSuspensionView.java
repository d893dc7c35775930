/*
 * Shows a horizontal strip of recommended-game tiles inside a suspension window. Once inflated,
 * the view finds its list container, and setGameData adds one clickable tile per game. Tapping a
 * tile does one of four things: reports that the game is already installed, installs a download
 * that is already complete, reports a download that is still running, or opens the download screen
 * and closes the window. setGameData needs onFinishInflate to have run first, because that is
 * where the inflater and container are set up.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.stats.StatisticsManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DKSuspensionView extends LinearLayout implements View.OnClickListener{
	private static final String ITEM_LAYOUT_NAME = "dk_recommend_game_item";
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout gameListView;
	/**
	 * Set by setGameData; its dismissPopup is called right after the download screen is started.
	 */
	private SuspensionWindow callback;
	private boolean initialized = false;

	public DKSuspensionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews(){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gameListView = (LinearLayout) findViewById(ResourceUtil.getId(context, "dk_game_list"));
	}

	/**
	 * Tiles are appended and never cleared, so a second call adds a second set. Null data or an
	 * empty list adds nothing, but the callback is still stored.
	 */
	public void setGameData(SuspensionWindow callback, CrossRecommendData data) {
		this.callback = callback;
		if (data != null) {
			List<GameItem> items = data.getGameList();
			if (items != null && items.size() > 0) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					View itemView = createItemView(items.get(i));
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(ChannelInfoUtil.dpToPx(context, 14), 0, 0, 0);
					// Every tile gets a 14 dp left margin and the last one also gets 14 dp on the
					// right. With three games that gives 14 dp before each tile and 14 dp after
					// the third. A single tile gets both margins.
					if (i == items.size() - 1) {
						layoutParams.setMargins(ChannelInfoUtil.dpToPx(context, 14), 0, ChannelInfoUtil.dpToPx(context, 14), 0);
					}
					gameListView.addView(itemView, layoutParams);
				}
			}
		}
	}
	
	private View createItemView(GameItem itemData){
		// Inflated without a parent, so the LayoutParams passed to addView in setGameData decide
		// the tile's size.
		View itemView = inflater.inflate(ResourceUtil.getLayout(context, ITEM_LAYOUT_NAME), null);
		ImageView appImg;
		appImg = (ImageView) itemView.findViewById(ResourceUtil
				.getId(context, "dk_recommend_game_icon"));
		String appImgPath = itemData.getIconUrl();
		TextView titleView = (TextView) itemView
				.findViewById(ResourceUtil.getId(context, "dk_recommend_game_title"));
		String title = itemData.getTitle();
		titleView.setText(title);
		itemData.getIntro();
		// The tag carries the GameItem so the shared click listener can tell which game was
		// tapped.
		itemView.setTag(itemData);
		// The icon is requested only while the network is available. Otherwise the image view
		// keeps whatever its layout gives it.
		if (NetworkUtil.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHelper.getInstance().getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(appImgPath, appImg);
			}
		}
		itemView.setOnClickListener(itemClickListener);
		return itemView;
	}
	
	private OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getTag() instanceof GameItem){
				final GameItem data = (GameItem) v.getTag();
				// Installed status is checked against both the package name and the version, and
				// it is checked before any statistics are logged.
				boolean installed = AppHelper.isAppInstalled(context, data.getPackageName(), data.getVersion());
				if(installed) {
					Toast.makeText(context, ResourceUtil.getString(context, "dk_txt_game_installed"), Toast.LENGTH_LONG).show();
					return;
				}
				else{
					StatisticsManager.getInstance().logEvent("agame_pv", data.getGameId(), "", 1);
					StatisticsManager.getInstance().logAction(context, "10003", data.getGameId());
					Map<String, String> custom_value = new HashMap<String, String>();
					custom_value.put("game", data.getGameId());
					StatisticsManager.getInstance().logCustomEvent(context, "td_suspen_agame_click",
							"suspen window game click", custom_value);
					if (NetworkUtil.isNetworkAvailable()) {
						File externalPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
						final File gameApkFile = new File(externalPath.getAbsolutePath()
								+ "/" + data.getFileName());
						// A file name that resolves outside the downloads directory, such as one
						// with "../" segments, makes the tap do nothing.
						if (!isInsideDirectory(externalPath, gameApkFile)) {
							return;
						}
						// A file counts as finished only when its length equals the advertised
						// size. A partial file falls through to the running-download check.
						if(gameApkFile.exists() && gameApkFile.length() == Long.valueOf(data.getFileSize())){
							AppHelper.installApk(context,gameApkFile);
						}
						else{
							long downloadId = PreferenceStore.getInstance(context).getDownloadId(data.getFileName());
							// status 2 means the download is still running
							if(downloadId!=0 && 2 == AppHelper.getDownloadStatus(context,downloadId)){
								Toast.makeText(context, ResourceUtil.getString(context, "dk_txt_download_running"), Toast.LENGTH_LONG).show();
							}
							else{
								Intent i = new Intent();
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setClass(context, DKStartDownloadActivity.class);
								// The download screen receives both the game and the exact path
								// the APK should be saved to.
								i.putExtra("intent_data_dk_recommend_game_data", data);
								i.putExtra("intent_data_file_path", gameApkFile.getAbsolutePath());
								context.startActivity(i);
								callback.dismissPopup();
							}
						}					
					} else {
						Toast.makeText(context, ResourceUtil.getString(context, "dk_payment_error_2003"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	/**
	 * Canonical paths resolve ".." segments and links. Adding the separator stops a sibling such
	 * as "/x/Download2" from matching the base "/x/Download". If either path cannot be resolved,
	 * the file is treated as outside.
	 */
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The view's own click handler does nothing; tiles use itemClickListener instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
