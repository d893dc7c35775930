/*
 * Shows a paged list of recommended games that the user can download, fetching pages of pageSize
 * from a recommendation endpoint and leaving out any game whose valid APK is already on disk.
 * Responses arrive through onSuccess, which marks the last page and passes the games to
 * appendItems. appendItems keeps requesting further pages until at least eight games are listed,
 * then rebinds the adapter and restores the scroll position. Row taps and long presses start, stop
 * or launch downloads. Download events from the Aria scheduler, once registerScheduler has been
 * called, are routed by game id to update or remove rows, all looked up in the shared items list.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.download.DownloadCallback;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch2.DownloadLauncher;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendGamesView extends FlipListFragment implements DownloadCallback, ResponseListener {

	/**
	 * Games currently listed, in display order; adapter positions, indexOfGame results and the
	 * download handlers all index into this list.
	 */
	private List<RecommendGameData> items;
	private GameListAdapter adapter;
	/**
	 * Set once a response returns fewer than pageSize games; after that no more pages are
	 * requested and load-more is disabled.
	 */
	private boolean reachedEnd;
	private Logger logger;
	/**
	 * One-based page number sent with each request; it is bumped both by load-more and by
	 * appendItems when too few games survive filtering.
	 */
	int page;
	int pageSize;
	int selectedIndex;
	/**
	 * Appended in grey after the red download count in each row's second description line.
	 */
	public static String downloadCountSuffix = "次下载    ";
	/**
	 * First visible row captured before a load-more request, so the list can scroll back to it
	 * after the adapter is rebuilt.
	 */
	private int firstVisibleIndex;
	
	public RecommendGamesView(final Activity activity) {
		super(activity);
		this.items = new ArrayList<RecommendGameData>();
		this.reachedEnd = false;
		this.logger = Logger.getLogger(RecommendGamesView.class.getSimpleName());
		this.page = 1;
		this.pageSize = 10;
		this.selectedIndex = -1;
	}
	
	private void initAdapter() {
		this.adapter = new GameListAdapter(getActivity(), this.items);
		this.adapter.setViewBindListener(new GameListAdapter.OnViewBindListener() {
			@Override
			public void onBindView(View view, int position, GameListAdapter.ViewHolder viewHolder) {
			}
		});
		this.adapter.setOnItemBindListener(new GameListAdapter.OnItemBindListener() {
			@Override
			public void onBindItem(int position, GameListAdapter.ViewHolder v) {
				// Rows are recycled, so every view this list never uses is reset here before
				// binding.
				v.deleteLayout.setVisibility(View.GONE);
				v.upgradeInfoLayout.setVisibility(View.GONE);
				v.downloadProgressBar.setVisibility(View.GONE);
				v.layout1.setVisibility(View.VISIBLE);
				v.layout2.setVisibility(View.INVISIBLE);
				
				RecommendGameData gameData = items.get(position);
				v.gameNameText.setText(gameData.getGameName());
				String downloadNumText = gameData.getDownloadNum();
				// The APK size string is parsed as a byte count, so a non-numeric size throws out
				// of the bind.
				String fileSize = DateUtils.formatSize(Long.parseLong(gameData.getApkSize()));
				v.describe1Text.setText(fileSize);
				v.describe1Text.setTextColor(Color.parseColor("#777777"));
				String downloadCountText = null;
				String countSuffix = downloadCountSuffix;
				// Counts of 1000 or less, or an empty count, are replaced by a random count that
				// is stored back on the item, so the row keeps showing that same number on later
				// binds.
				if (TextUtils.isEmpty(downloadNumText)) {
					gameData.setDownloadNum(DateUtils.randomDownloadCount()+"");
					downloadCountText = gameData.getDownloadNum();
				}else {
					try{
						// Example: "2350000" gives newNum 235 and yi 0, shown as "235万+";
						// "150000000" gives newNum 15000 and yi 1, shown as "1亿+"; "5000" gives
						// newNum 0 and is shown as is, since it is over 1000.
						int newNum = toTenThousands(downloadNumText);
						int yi = toTenThousands(newNum + "");
						if (yi > 0) {
							downloadCountText = yi + "亿+";
						}else if (newNum > 0) {
							downloadCountText = newNum + "万+";
						}else {
							if (Integer.parseInt(gameData.getDownloadNum()) > 1000) {
								downloadCountText = downloadNumText;
							}else {
								gameData.setDownloadNum(DateUtils.randomDownloadCount()+"");
								downloadCountText = gameData.getDownloadNum();
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				String v2Text = "<font color=\"#ff5555\">" + downloadCountText
				        + "</font>" + "<font color=\"#777777\">"
				        + countSuffix;
				v.describe2Text.setText(Html.fromHtml(v2Text));
				String iconUrl = gameData.getGameIconUrl();
				ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
				if (loader != null) {
					loader.displayImage(iconUrl, v.gameIcon, displayOptions, imageLoadingListener);
				}
				Bundle buttonState = new Bundle();
				// sortIndex and createTime are reused here to hold the button state and the
				// download percent; -1 and 0 mean no known download.
				if(DownloadController.getDownloadState("", gameData.getGameId(), buttonState)){
					gameData.sortIndex = buttonState.getInt("state");
					gameData.createTime = buttonState.getInt("percent");
				}else{
					gameData.sortIndex = -1;
					gameData.createTime = 0;
				}
				adapter.updateDownloadButton(v, gameData,gameData.sortIndex, gameData.createTime);
			}
		});
		this.adapter.setOnItemLongClickListener(new GameListAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(int position, GameListAdapter.ViewHolder holder) {
				RecommendGameData gameData = items.get(position);
				// Long press cycles the button state: -1 (none) goes to 0, 0 or 2 goes to 4, and 4
				// goes back to 0; any other state leaves newState at -1.
				int newState = -1;
				if (gameData.sortIndex == -1) {
					newState = 0;
				} else if (gameData.sortIndex == 0 || gameData.sortIndex == 2) {
					newState = 4;
				} else if (gameData.sortIndex == 4) {
					newState = 0;
				}

				adapter.updateDownloadButton(holder, gameData,
				        newState, gameData.createTime);
				
				// State 4 means stop the running download; any other target state either opens the
				// installed game, when checkDownloadState reports it ready, or starts the
				// download.
				if(newState != 4){
					if (DownloadLauncher.getInstance().checkDownloadState(activity, gameData.getGameId(),
					        gameData.getApkName(), gameData.getApkSize(),
					        gameData.getPackageName(),
					        gameData.getVersionCode(), SdkConstants.STEP_4)
							|| newState == 5) {
						DownloadController.launchApp(gameData.getPackageName());
					} else {
						DownloadController.startDownload(getActivity(), gameData.getPackageName(),gameData.getGameName(), gameData.getGameId(),gameData.getApkSize()+"", gameData.getGameDownloadUrl(), gameData.getGameIconUrl());
						// The recommendation download statistic is only sent for items whose
						// updateTime is 0.
						if (gameData.updateTime == 0) {
							// 上报推荐下载行为数据 
							SdkFacade.getInstance().sendRecommendStatistics("download_statistics", "", "", 2);
						}
					}
				}else{
					DownloadController.stopDownload(getActivity(), gameData.getGameId());
				}

				return true;
			}
		});
		this.adapter.setOnItemClickListener(new GameListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, GameListAdapter.ViewHolder holder) {
				// Guards against a click on a row index beyond the list, such as a footer row.
				if(position >= items.size()){
					return;
				}
				RecommendGameData gameData = items.get(position);
				DownloadLauncher newDownload = DownloadLauncher.getInstance();
				// The download flow only begins when checkDownloadState returns false; otherwise
				// that call has already dealt with the game.
				if(!newDownload.checkDownloadState(activity, gameData.getGameId(),gameData.getApkName(), gameData.getApkSize(), gameData.getPackageName(), gameData.getVersionCode(), SdkConstants.STEP_4)){
					newDownload.setGameData(null, gameData, false, 1);
					newDownload.beginDownload(activity);
				}
			}
		});
		this.listView.setAdapter(this.adapter);
		listView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (!reachedEnd) {
					// The index is saved before the request because appendItems rebuilds the
					// adapter, which would otherwise reset the scroll position.
					firstVisibleIndex = listView.getFirstVisiblePosition();
					page++;
					RecommendGamesView.this.onFragmentGet();
				}
			}
		});
	}

	@Override
	public void onFragmentGet() {
		super.onFragmentGet();
		if (!reachedEnd) {
			// The request carries the values 1, page and pageSize; the response comes back to
			// onSuccess with query type 46.
			String reqParams = ParamEncoder.getInstance().buildParams(new int[] {1,page,pageSize});
			NetworkManager.getRequestSender().sendRequest("https://gamesdk.example/standalone/getGameRecommendHotorBest",
			        46, reqParams, this);
		}else{
			// Once the last page has been seen, load-more is switched off instead of sending
			// another request.
			if(listView != null){
				listView.disableLoadMore();
			}
		}

	}

	@Override
	public View initDisplayOptions() {
		super.initDisplayOptions();
		// The first page is only requested when nothing is loaded yet; otherwise the already
		// loaded list is shown again.
		if (items.isEmpty()) {
			String reqParams = ParamEncoder.getInstance().buildParams(new int[] {1,page,pageSize});
			NetworkManager.getRequestSender().sendRequest("https://gamesdk.example/standalone/getGameRecommendHotorBest",
			        46, reqParams, this);
		} else {
			this.updateLoadingState(true);
		}
		return null;
	}
	
	private void appendItems(List<RecommendGameData> itemList) {
		for (RecommendGameData aItem : itemList) {
			DownloadEntity download = DownloadController.getDownloadEntity(aItem.getGameId());
			if(download != null){
				String downFilePath = download.getDownloadPath();
				File downFile = new File(downFilePath);
				// A game is kept unless its download record points to an existing, non-empty file
				// that ApkVerifier accepts as an APK, so finished downloads drop out of the list.
				if (!(downFile.exists() && downFile.length() > 0 && ApkVerifier.isValidApk(downFilePath, activity))) {
					items.add(aItem);
				}
			}else{
				items.add(aItem);
			}
		}
		if (!reachedEnd) {
			// Example: a page of 10 with 4 already downloaded leaves 6 rows, fewer than 8, so page
			// 2 is requested and its games are appended before anything is shown.
			if (items.size() < 8) {
				page++;
				onFragmentGet();
				return;
			}
		} else {
			if (items.size() < 0) {
				showErrorMessage("木有啦,您把游戏都下完啦！");
				return;
			}
		}
		// The adapter is recreated on every append so that it binds over the whole, now longer,
		// items list.
		updateLoadingState(true);
		initAdapter();
		listView.onLoadComplete();
		listView.setSelection(firstVisibleIndex);
	}

	@Override
	public void onSuccess(int queryType, ResponseData base, int requestId) {
		if (queryType == 46) {
			RecommendResponse response = (RecommendResponse) base;
			if (response.getErrorCode() == 0) {
				DKCrossRecommendData recommendData = response.getData();
				if (recommendData != null) {
					// A short page, such as 7 of 10 games, is taken as the last one; it is still
					// appended below.
					if (recommendData.getCommonGamesList().size() < pageSize) {
						if (this.listView != null) {
							this.listView.disableLoadMore();
						}
						this.reachedEnd = true;
					}
					this.appendItems(recommendData.getCommonGamesList());
				}
			}
		}
	}


	@Override
	public void onStatus(DownloadState state, int requestId) {
	}

	@Override
	public void onProgress(long downloaded, long total, int requestId) {
	}

	@Override
	public void onFailure(int requestType, int requestId, int errCode, String errMsg) {
		// Any failed request only switches the loading indicator to its failed state; page is not
		// rolled back.
		this.updateLoadingState(false);
	}

	
	//百万级转万
	private static int toTenThousands(String toTransText) {
		// Returns whole ten-thousands, rounded down, such as 35000 to 3; text that isn't a number
		// yields 0.
		int result = 0;
		try {
			int num = Integer.parseInt(toTransText);
			result = num/10000;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onLowMemory() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Download events are detached before the list is cleared so that no handler looks up a
		// game in an empty list.
		this.unregisterScheduler();
		items.clear();
		adapter = null;
	}

	@Override
	public void onProgress(String gameId, long percent) {
		int itemIndex = this.indexOfGame(gameId);
		if (itemIndex >= 0) {

			RecommendGameData gameData = items.get(itemIndex);
			// List positions are turned into child indexes by subtracting the first visible
			// position; for example, item 12 with row 10 at the top is child 2.
			int visiblePosition = listView.getFirstVisiblePosition();
			logger.debug("onDownloadProgress gameid = " + gameId
			        + " itemIndex = " + itemIndex + " visiblePosition="
			        + visiblePosition + " percent = " + percent);
			// 如果该行在显示的位置内
			if (itemIndex - visiblePosition >= 0) {
				// getChildAt returns null for an index past the last visible child, which the null
				// check below skips.
				View v = listView.getChildAt(itemIndex - visiblePosition);
				if (adapter != null && v != null) {
					// The live percent and state 2 are stored on the item so the next bind of this
					// row shows the same progress.
					gameData.createTime = (int) percent;
					gameData.sortIndex = 2;
					adapter.updateDownloadButtonFromView(v, gameData, 2, percent);
				}
			}
		}
	}

	// 下载完成
	@Override
	public void onComplete(String gameId) {
		int itemIndex = this.indexOfGame(gameId);
		if (itemIndex >= 0) {
			if (adapter != null) {
				// A finished download drops out of the recommended list, and the downloaded-games
				// view is told to refresh.
				adapter.removeItem(itemIndex);
				if (adapter.getCount() == 0) {
					showErrorMessage("木有啦,您把游戏都下完啦！");
				}
			}
			RecommendFlipView.refreshDownloadView(DownloadedGamesView.class
			        .getSimpleName());
		}

	}
	
	/**
	 * Same handling as onComplete, triggered by the scheduler's installed event.
	 */
	public void onDownloadInstalled(String gameId) {
		int itemIndex = this.indexOfGame(gameId);
		if (itemIndex >= 0) {
			if (adapter != null) {
				adapter.removeItem(itemIndex);
				if (adapter.getCount() == 0) {
					showErrorMessage("木有啦,您把游戏都下完啦！");
				}
			}
			RecommendFlipView.refreshDownloadView(DownloadedGamesView.class
			        .getSimpleName());
		}
	}

	@Override
	public void onPaused(String gameId) {
		int itemIndex = this.indexOfGame(gameId);
		if (itemIndex >= 0) {
			RecommendGameData gameData = items.get(itemIndex);
			int visiblePosition = listView.getFirstVisiblePosition();
			logger.debug("onDownloadPause gameid = " + gameId + " itemIndex = "
			        + itemIndex + " visiblePosition=" + visiblePosition);
			// 如果该行在显示的位置内
			if (itemIndex - visiblePosition >= 0) {
				View v = listView.getChildAt(itemIndex - visiblePosition);
				if (adapter != null && v != null) {
					// The stored state and percent are redrawn, so the row keeps the last progress
					// shown by onProgress.
					adapter.updateDownloadButtonFromView(v, gameData, gameData.sortIndex, gameData.createTime);
				}
			}
		}
	}

	/**
	 * Linear scan returning the first matching index, or -1 when the game is not listed; gameId
	 * must not be null.
	 */
	private int indexOfGame(String gameId) {
		int ret = -1;
		for (int i = 0; i < this.items.size(); ++i) {
			 	RecommendGameData gameData = this.items
			            .get(i);
				if (gameId.equals(gameData.getGameId())) {
					ret = i;
					break;
				} 
		}
		return ret;
	}
	
	//----------------------------- 下载管理器
	public Aria.DownloadSchedulerListener schedulerListener = new Aria.DownloadSchedulerListener() {
		@Override
		public void onTaskStop(DownloadTask task) {
			onPaused(task.getDownloadEntity().getGameID());
		}
		@Override
		public void onTaskComplete(DownloadTask task) {
			onComplete(task.getDownloadEntity().getGameID());
		}
		@Override
		public void onTaskRunning(DownloadTask task) {
			onProgress(task.getDownloadEntity().getGameID(), task.getPercent());
		}
		
		@Override
		public void onTaskInstalled(DownloadTask task) {
			onDownloadInstalled(task.getDownloadEntity().getGameID());
		}
	};
	/**
	 * Static, so a single id is held for every instance; registering again replaces the id that
	 * unregisterScheduler will use.
	 */
	public static String schedulerId;
	
	public void registerScheduler() {
		schedulerId = DownloadController.registerSchedulerListener(schedulerListener);
	}
	
	public void unregisterScheduler() {
		DownloadController.unregisterSchedulerListener(schedulerId);
	}
	
	/**
	 * 自定义下载对话框
	 *
	 */
	 class DownloadDialog extends Dialog {

		private RecommendGameData game;
		private View.OnClickListener clickListener;
		private TextView nameView, contentView, sizeView;
		private ImageView imageView, closeButton, backButton;
		private Button startButton, normalButton;

		public DownloadDialog(Context context, RecommendGameData gameData,
				View.OnClickListener onClickListener) {
			super(context, ResourceUtil.getStyleId(context,"dk_dialog_style"));
			this.game = gameData;
			this.clickListener = onClickListener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_download_dialog"));

			nameView = (TextView) findViewById(ResourceUtil.getViewId(activity, "txtGameName"));
			contentView = (TextView) findViewById(ResourceUtil.getViewId(activity, "txtGameContent"));
			sizeView = (TextView) findViewById(ResourceUtil.getViewId(activity, "txtGameSize"));
			imageView = (ImageView) findViewById(ResourceUtil.getViewId(activity, "gameImage"));

			nameView.setText(game.getGameName());
			String des = game.getGameDesc();
			// A null description hides its text view completely instead of leaving an empty line.
			if (des != null) {
				logger.debug("initView  des != null");
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(des);
			} else {
				contentView.setVisibility(View.GONE);
			}

			StringBuffer sb = new StringBuffer();
			// The APK size string is parsed as bytes and converted with DateUtils.toMegabytes,
			// then shown with an "M" suffix.
			sb.append(DateUtils.toMegabytes(Long.valueOf(game.getApkSize()).longValue()))
					.append("M");

			sizeView.setText(sb.toString());

			closeButton = (ImageView) findViewById(ResourceUtil.getViewId(activity, "dkMainHeadClose"));
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadDialog.this.dismiss();
				}
			});
			ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
			if (loader != null) {
				loader.displayImage(game.getGameIconUrl(), imageView);
			}

			backButton = (ImageView) findViewById(ResourceUtil.getViewId(activity, "dkMainHeadBack"));
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadDialog.this.dismiss();
				}
			});

			startButton = (Button) findViewById(ResourceUtil.getViewId(activity, "startAndSaveDownloadbtn"));
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The caller's listener runs before the dialog is dismissed.
					clickListener.onClick(v);
					DownloadDialog.this.dismiss();
				}
			});
			normalButton = (Button) findViewById(ResourceUtil.getViewId(activity, "nomalDownloadbtn"));
			// Only the start button is offered; the normal download button is hidden and the start
			// button gets the start-download label.
			normalButton.setVisibility(View.GONE);
			startButton.setText(ResourceUtil.getStringId(activity, "dk_txt_start_download"));
		}
	}
	
	public interface ListResultCallback {
		public void onListLoaded(List list);
	}

}
