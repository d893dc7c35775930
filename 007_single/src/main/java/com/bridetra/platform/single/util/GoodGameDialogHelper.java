/*
 * Builds and wires the SDK's dialogs: simple styled dialogs, an exit dialog with a recommendation
 * area, a paged "good games" list dialog and a real-name form. Most state is held in static
 * fields, so one list, one list dialog and one footer are shared by every caller, and mContext
 * decides which context later calls use. On the exit path, the recommend button can call
 * showGoodGameDialog, which reuses the cached dialog or calls initGoodGameDialog.
 * initGoodGameDialog fills the list from DKSuspensionView.hotList or requests a page whose reply
 * goes to mRequestCallback. Scrolling to the end of the list requests further pages through the
 * same callback.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.adapter.ExitGridAdapter;
import com.bridetra.platform.single.adapter.ExitHorizontalAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.item.AppItemInfo;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.PointerGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.ads.DownloadManager;
import com.bridetra.platform.single.ads.GameUpdateManager;
import com.bridetra.platform.single.network.LoginSession;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.suspend.DKSuspensionView;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.suspend.SuspensionController;
import com.bridetra.platform.single.view.ClickThrottle;
import com.bridetra.platform.single.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodGameDialogHelper {
	/**
	 * Loading dialog shown while the first page of the list is requested; it is replaced on each
	 * showLoadingDialog call and closed by dismissLoadingDialog.
	 */
	private static Dialog mProgressDialog;
	private static Logger LOG=com.bridetra.platform.single.util.Logger.getLogger(GoodGameDialogHelper.class.getSimpleName());
	/**
	 * Adapter over mGoodGames; created once the list is set up, and told to refresh when later
	 * pages arrive.
	 */
	private static BaseAdapter mGoodGameAdapter;
	/**
	 * Last visible list position recorded when scrolling stops; compared with the game count to
	 * decide whether to request another page.
	 */
	private static int mLastPosition;
	/**
	 * Context shared by the list dialog, its adapters and downloadGameInternal; showExistingDialog
	 * casts it to Activity, so it must hold an Activity whenever that method runs.
	 */
	static Context mContext;
	/**
	 * The list dialog, kept between calls and reused only while it was built for the same context
	 * and the game list is not empty.
	 */
	static Dialog mGoodGameDialog;
	public static com.bridetra.platform.single.view.BannerInsertDialog mRecommendDialogView=null;
	public static com.bridetra.platform.single.pay.dialog.PayMainView2 mSessionHolder=null;
	public static boolean isDialogShown=false;
	public static Map<String,Activity> activityRegistry=new HashMap<String,Activity>();
	/**
	 * Games behind the list adapter; pages are appended in arrival order, and initGoodGameDialog
	 * replaces the contents with the cached hot list.
	 */
	private static List<RecommendGameData> mGoodGames = new ArrayList<RecommendGameData>();
	/**
	 * Icon URLs kept in the same order as mGoodGames.
	 */
	private static List<String> mGameNames = new ArrayList<String>();
	private static boolean mNeedReload = true;
	static ListView mGoodGameListView;
	/**
	 * Progress row used as the list footer; it is inflated again by createExitDialog and
	 * showGoodGames, so whichever ran last supplies the view.
	 */
	private static LinearLayout mFooterView;
	/**
	 * Set by setupGoodGameList; from then on each reply appends to the existing adapter instead of
	 * building the list and showing the dialog.
	 */
	private static boolean mListInitialized;
	/**
	 * Set when a reply brings fewer than ten games; after that, scrolling stops requesting pages
	 * and the footer is removed.
	 */
	private static boolean mListEnd;
	private static DisplayImageOptions mImageOptions;
	private static LruCache<String,Bitmap> mBitmapCache;
	/**
	 * Games for the exit dialog's recommendation area; the grid click listeners read it by
	 * position, so it must match what the grid adapter holds.
	 */
	private static List<PointerGameData> mRecommendGames;
	/**
	 * Color 0 makes the window background fully transparent, so only the layout's own drawing
	 * shows; the window is centered vertically.
	 */
	public static Dialog createDrawDialog(Context ctx){
		Dialog mDialog=new Dialog(ctx,ResourceUtil.getStyleId(ctx, "DK.Theme.NoBackground.NoAnimation"));
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(ResourceUtil.getLayoutId(ctx, "dk_new_draw_dialog"));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return mDialog;
	}
	public static Dialog createPaymentDialog(Context ctx) {
		Dialog _mDialog = new Dialog(ctx, ResourceUtil.getStyleId(ctx, "DK.Theme.NoBackGround.NoAnimation"));
		_mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_mDialog.setContentView(ResourceUtil.getLayoutId(ctx, "dk_new_payment_dialog"));
		_mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return _mDialog;
	}
	/**
	 * createBaseDialog sets no content view, so this method supplies the layout; the no-title
	 * feature is requested before setContentView, as the platform requires.
	 */
	public static Dialog createNotAllowPayDialog(Context ctx) {
		Dialog _mDialog = createBaseDialog(ctx);
		_mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_mDialog.setContentView(ResourceUtil.getLayoutId(ctx, "dk_dialog_notallow_pay"));
		_mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return _mDialog;
	}

	public static Dialog createVerifyExitDialog(Context ctx) {
		Dialog _mDialog = createBaseDialog(ctx);
		_mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_mDialog.setContentView(ResourceUtil.getLayoutId(ctx, "dk_dialog_verify_exit"));
		_mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return _mDialog;
	}
	/**
	 * Builds the exit dialog but does not show it. The header shows either a clickable notice or a
	 * fixed title; the update badge and download dot reflect current download state; and the
	 * recommend area takes one of four layouts chosen by the data's exit flag. The exit button
	 * clears login state, releases shared services and reports to callBack with null, while the
	 * other buttons only dismiss or open further screens.
	 */
	public static Dialog createExitDialog(final Activity activity,final DKCrossRecommendData dataInner,final IDKSDKCallBack callBack) {
		final Dialog dialog = GoodGameDialogHelper.createRecommendDialog(activity, "dk_layout_dialog");
		
		LayoutInflater inflater =LayoutInflater.from(activity);
		// Reinflating the footer here replaces the shared instance, so a list set up later uses a
		// view owned by this activity.
		mFooterView = (LinearLayout) inflater.inflate(
				ResourceUtil.getLayoutId(activity, "dk_suspension_progress_load"), null);
		dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadClose")).setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadTxt"));
		TextView tv = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkNoticeView"));
		
		// With null data the header keeps its layout defaults and the recommend area is hidden
		// further down.
		if(dataInner != null){
			final AppItemInfo noticeAppItem = dataInner.getNotice();
				if(null != noticeAppItem && !TextUtils.isEmpty(noticeAppItem.getTitle())){
					title.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
					tv.setText(noticeAppItem.getTitle());
					// installGame only acts when the clicked view's tag is a RecommendGameData, so
					// the notice text carries one built from the notice item.
					tv.setTag(toGameInfo(noticeAppItem));
					tv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Type 1 and any unknown type start an install, 2 opens the page URL
							// in a browser, 3 depends on the platform's suspend display type, and
							// 4 does nothing.
							int gameType = noticeAppItem.getGameType();
							switch (gameType) {
							case 1:
								installGame(activity, noticeAppItem, v);
								break;
							case 2:
								FormatUtil.openUrl(activity, noticeAppItem.getPageUrl());
								break;
							case 3:
								handleGameAction(activity, noticeAppItem, v);
								break;
							case 4:
								break;
							default:
								installGame(activity, noticeAppItem, v);
								break;
							}
						}
					});
				}else{//如果通知公告为空或空字符串，显示默认“退出游戏”
					title.setText("退出游戏");
					tv.setVisibility(View.GONE);
				}
		}
		final TextView updateView = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "tv_exit_update"));
		// Filled once now and again on each update-state change through the listener below.
		updateDownloadBadge(activity, updateView);

		final GameUpdateManager.StateListener stateListener = new GameUpdateManager.StateListener() {
			@Override
			public void onStateChanged() {
				updateDownloadBadge(activity, updateView);
			}
		};
		// The listener refers to this dialog's text view, so it is removed on dismiss; otherwise
		// the manager would keep updating a closed dialog.
		GameUpdateManager.getInstance().addStateListener(stateListener);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameUpdateManager.getInstance().removeStateListener(stateListener);
			}
		});
		
        View dotView = dialog.findViewById(ResourceUtil.getViewId(activity, "iv_download_hint"));
		if(dotView!=null){
			// The red dot shows when at least one download task exists; a null list counts as
			// none.
			List downloadTasks = DownloadController.getDownloadTasks();
			if (downloadTasks!=null&&
					downloadTasks.size()>0){
                   dotView.setVisibility(View.VISIBLE);	
			}else{
				dotView.setVisibility(View.INVISIBLE);	
			}
			
		}
		
	
		ImageView imgView = (ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "iv_exit_dl"));
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Reports the click, opens the download manager screen, then closes the exit
				// dialog.
				MTAReportUtil.getInstance(activity).reportKVEvent("exit_downmanager");
				  DownloadController.show(activity);
				  if(null!=dialog&&dialog.isShowing()){
					  dialog.dismiss();	
				  }
			}
		});
		
		ImageView backView=(ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadBack"));
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTAReportUtil.getInstance(activity).reportKVEvent("exit_back");
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
			
		
		TextView tx = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_title"));
		String s1 = activity.getString(ResourceUtil.getStringId(activity, "dk_text_quit_game_confirm_txt"));
		
		String gameName = FormatUtil.getAppName(activity);
		tx.setText(String.format(s1, gameName));
		
		final Button recommendBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_btn_pointer_game_recommend"));
		Button exitBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_btn_quit_game"));
		
		recommendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeated taps within the guard's interval are ignored.
				if(ClickGuard.getInstance().isRapidClick()){
					return;
				}
				if(NetworkUtils.isNetworkAvailable()){
					MTAReportUtil.getInstance(activity).reportKVEvent("exit_hotgame");
					// Nothing happens when the platform has no game info. Open types 1, 2 and 4
					// also do nothing; type 3 with suspend show type 2 opens the configured page,
					// or the list dialog when that URL is null or empty; every other case opens
					// the list dialog.
					if(null!=PlatformApiImpl.getInstance().getGameInfo()){
					DKCrossRecommendData appgameinfo=PlatformApiImpl.getInstance().getGameInfo();
					int mFlag=appgameinfo.getOpenType();
					switch (mFlag) {
					case 1:
					case 2:
					case 4:
						break;
					case 3:
						int showtype=appgameinfo.getSuspendShowType();
						if(showtype==2){
							String pageurl=appgameinfo.getSuThreePageUrl();
							if(pageurl!=null&&!pageurl.equals("")){
								FormatUtil.openPage(pageurl, activity, "su_three_pageurl");
							}else{
								showGoodGameDialog(activity);
							}
						}else {
							showGoodGameDialog(activity);
						}
						
						break;
					default:
						showGoodGameDialog(activity);
						break;
					}
				  }
				}else {
					// The three-argument makeText overload reads the message from a string
					// resource id.
					Toast.makeText(activity,  ResourceUtil.getStringId(activity, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
		        }
	
				
			}
		});
		
	  exitBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 if (ClickThrottle.getInstance().isRapidClick()) {
					return;
				}
			 MTAReportUtil.getInstance(activity).reportKVEvent("exit_exit");
			// Clears the session and the stored login fields before dismissing, so a later start
			// does not reuse them. The recommend button is disabled first, so it cannot open
			// another dialog while shutdown runs. The image loader and suspend manager are
			// released before the caller hears of the exit.
			LoginSession.clear();
			recommendBtn.setEnabled(false);
			recommendBtn.setClickable(false);
			SdkFacade.getInstance().sendRecommendStatistics("exit_pv", DKSingleSDKSettings.SDK_APPID, "", 2);
			SdkFacade.getInstance().onEvent(activity, "10006", DKSingleSDKSettings.SDK_APPID);
			Map<String,String> map =new HashMap<String,String>();
			map.put("game", DKSingleSDKSettings.SDK_APPID);
			PreferenceStore.getInstance(activity).putString("oauthid", "");
			PreferenceStore.getInstance(activity).putBoolean("isEnter", false);
			dialog.dismiss();
			ImageLoaderHolder.getInstance().release();
			
			SuspendManager.getInstance().release(activity);
 
			// The caller's callback receives null as the exit signal.
			callBack.onResponse(null);
		}
	} );
	
		
		HorizontalScrollView hs = (HorizontalScrollView) dialog
				.findViewById(ResourceUtil.getViewId(activity, "dk_games_scrollview"));
		GridView gridView = (GridView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_game_recomend_arrays"));
		// A transparent selector hides the default press highlight on grid cells.
		gridView.setSelector(new ColorDrawable(0));
		LinearLayout pointerGameArea=(LinearLayout) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_game_pointer_area_layout"));
		// Shared width and height holder; the single-game branch sets its height before adding the
		// inflated view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (dataInner != null) {
			final int flag = dataInner.getExitFlag();
			LOG.debug("----------exit flag is = "+flag);
			mRecommendGames = dataInner.getRecommendGames();
			// Flag 0 hides every recommendation view and shows a stub view instead; flag 1 shows
			// one featured game; flag 3 shows a small grid; any other value shows a horizontally
			// scrolled row of all games.
			if (0 == flag) {
				gridView.setVisibility(View.GONE);
				pointerGameArea.setVisibility(View.GONE);
				hs.setVisibility(View.GONE);
				dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_stub_view")).setVisibility(View.VISIBLE);
			} else if (1 == flag) {
				// a single featured game
				List<PointerGameData> dataList = dataInner.getRecommendGames();
				if (null != dataList && !dataList.isEmpty()) {
					gridView.setVisibility(View.GONE);
					hs.setVisibility(View.GONE);
					pointerGameArea.setVisibility(View.VISIBLE);
					// Uses only the first entry.
					final PointerGameData g = dataList.get(0);
					// Only the first entry is shown and reported, even when the list holds more.
					SdkFacade.getInstance().sendRecommendStatistics("statistics_single_pointer_game_show", g.getGameId(), "", 2);
					Map<String,String> map =new HashMap<String,String>();
					map.put("game", g.getGameId());
					
					int styleIndex = g.getStyle();
					pointerGameArea.removeAllViews();
					RelativeLayout layout =null;
					layout=(RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId(activity,"dk_layout_pointer_game_style_vertical"),null);
					// The featured card is fixed at 100 dp high, converted to pixels for this
					// device.
					params.height = DeviceInfo.dpToPx(activity, 100);

					pointerGameArea.addView(layout, params);
					final RelativeLayout bgLayout=(RelativeLayout) layout.findViewById(ResourceUtil.getViewId(activity, "dk_pointer_game_bglayout"));
					bgLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the rapid-click check, so a throttled
							// tap still closes it.
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							if(ClickGuard.getInstance().isRapidClick()){
								return;
							}
							// A download task is queued only when the download manager reports the
							// game as not installed; the step constant is passed with the check.
							DownloadManager dm = DownloadManager.getInstance();
							if (!dm.isInstalled(activity, g.getGameId(), g
									.getApkName(), g.getGameSize(), g.getPackageName(), g
									.getVersionCode(), SdkConstants.STEP_4)) {

								RecommendGameData gameData = new RecommendGameData();
								gameData.setGameId(g.getGameId());
								gameData.setGameName(g.getGameName());
								gameData.setApkName(g.getApkName());
								gameData.setIconUrl(g.getIconUrl());
								gameData.setGameSize(g.getGameSize());
								gameData.setImageUrl(g.getImageUrl());
								
								gameData.setExtraInfo(g.getExtraInfo());
								gameData.setCategoryId(g.getCategoryId());
								gameData.setSource(g.getSource());
								gameData.setPackageName(g
										.getPackageName());

								dm.addTask(null,gameData, true);
								dm.startDownload(activity);
							}
							
						}
					});
					// The background image is fetched only when the network is up; when it arrives
					// it replaces the card background.
					if(NetworkUtils.isNetworkAvailable()){
						ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
						if(imageLoader!=null){
							imageLoader.loadImage(g.getImageUrl(), new SimpleImageLoadingListener(){

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									bgLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));
								}
								
							});
						}else{
							Toast.makeText(activity,"-----isNetConnect is false----" , Toast.LENGTH_SHORT).show();
						}
						
					}
					
					TextView name = (TextView) layout.findViewById(ResourceUtil.getViewId(activity, "dk_game_title_txt"));
					TextView desc = (TextView) layout.findViewById(ResourceUtil.getViewId(activity, "dk_game_content_txt"));
					Button action = (Button) layout.findViewById(ResourceUtil.getViewId(activity, "dk_btn_download_game"));
					action.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String apkName = g.getApkName();
							String packageName = g.getIconUrl();
							String gameSize = g.getGameSize();
							String gameId = g.getGameId();
							
							Map<String,String> map =new HashMap<String,String>();
							map.put("game", g.getGameId());
							
							DownloadManager dm = DownloadManager.getInstance();
							// The download button uses the same install check with a different
							// step constant than the card tap; the dialog stays open after this
							// click.
							if (!dm.isInstalled(activity, gameId, apkName,
									gameSize, g.getPackageName(),
									g.getVersionCode(), SdkConstants.STEP_5)) {
								RecommendGameData gameData=new RecommendGameData();
								gameData.setGameId(g.getGameId());
								gameData.setGameName(g.getDescription());
								gameData.setApkName(g.getApkName());
								gameData.setIconUrl(g.getIconUrl());
								gameData.setGameSize(g.getGameSize());
								gameData.setImageUrl(g.getImageUrl());
								
								gameData.setExtraInfo(g.getExtraInfo());
								gameData.setCategoryId(g.getCategoryId());
								gameData.setSource(g.getSource());
								gameData.setPackageName(g
										.getPackageName());

								dm.addTask(null,gameData, true);
								dm.startDownload(activity);
							}
						}
					});
					name.setText(g.getGameName());
					// The description text is filled only for style 0; other styles keep the
					// layout's default text.
					if (0 == styleIndex) {
						desc.setText(g.getDescription());
					}
				} else {
					gridView.setVisibility(View.GONE);
					hs.setVisibility(View.GONE);
					pointerGameArea.setVisibility(View.GONE);
				}
			} else if (3 == flag) {
				// up to four games in a grid of one or two rows
				int cellWidth = DeviceInfo.dpToPx(activity, 148);
				// Each cell is 148 by 75 dp; the grid size below is these values multiplied by the
				// column and row counts.
				int cellHeight = DeviceInfo.dpToPx(activity, 75);
				if (mRecommendGames != null && mRecommendGames.size() > 0) {
					// Trimming by count: more than four keeps the first four; one game gives one
					// column; two games give one row of two; three games are cut to the first two;
					// four games give two rows of two. A fresh list is made in the first case so
					// later changes do not write through to the data object's list.
					if (mRecommendGames.size() > 4) {
						List<PointerGameData> firstGames = mRecommendGames.subList(0, 4);
						mRecommendGames = new ArrayList<PointerGameData>();
						mRecommendGames.addAll(firstGames);
					}
					int rows = 1;
					int columns = 2;
					if (mRecommendGames.size() == 1) {
						rows = 1;
						columns = 1;
					} else if (mRecommendGames.size() == 2) {
						rows = 1;
						columns = 2;
					} else if (mRecommendGames.size() == 3) {
						rows = 1;
						columns = 2;
						mRecommendGames = mRecommendGames.subList(0, 2);
					} else if (mRecommendGames.size() == 4) {
						rows = 2;
						columns = 2;
					}
					gridView.setVisibility(View.VISIBLE);
					hs.setVisibility(View.VISIBLE);
					pointerGameArea.setVisibility(View.GONE);
					gridView.setColumnWidth(cellWidth);
					gridView.setSelector(new ColorDrawable(0));
					// For two columns the grid is 296 dp wide; a two-row layout is 150 dp high.
					int gridWidth = cellWidth * columns;
					gridView.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, cellHeight * rows));
					gridView.setNumColumns(columns);
					// With one column the parent gets padding of (2w − w) / 2 on each side, where
					// w is the cell width, so a 148 dp cell sits centered in the 296 dp space the
					// two-column layout would use.
					if (columns < 2) {
						// center a single column within the two-column width
						((LinearLayout) gridView.getParent())
								.setPadding((cellWidth * 2 - gridWidth) / 2, 0, (cellWidth * 2 - gridWidth) / 2, 0);
					}
					gridView.setAdapter(new ExitGridAdapter(activity, mRecommendGames));

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_click");
							// The game is read from the static field, which holds the same list
							// given to the adapter, so positions line up.
							PointerGameData g = GoodGameDialogHelper.mRecommendGames.get(position);
							Map<String,String> map =new HashMap<String,String>();
							map.put("game", g.getGameId());
							
							// An already installed game only shows a toast and leaves the dialog
							// open; otherwise the dialog is closed after any download starts.
							if(FormatUtil.isGameInstalled(activity, g.getPackageName(), g
									.getVersionCode())){
				                Toast.makeText(activity,  ResourceUtil.getStringId(activity, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
				                
								return;
							}
							DownloadManager dm = DownloadManager.getInstance();
							if (!dm.isInstalled(activity, g.getGameId(), g
									.getApkName(), g.getGameSize(), g.getPackageName(), g
									.getVersionCode(), SdkConstants.STEP_5)) {
								MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_down");
								RecommendGameData gameData = new RecommendGameData();
								gameData.setGameId(g.getGameId());
								gameData.setGameName(g.getGameName());
								gameData.setApkName(g.getApkName());
								gameData.setIconUrl(g.getIconUrl());
								gameData.setGameSize(g.getGameSize());
								gameData.setImageUrl(g.getImageUrl());
								
								gameData.setExtraInfo(g.getExtraInfo());
								gameData.setCategoryId(g.getCategoryId());
								gameData.setSource(g.getSource());
								gameData.setPackageName(g
										.getPackageName());

								dm.addTask(null,gameData, true);
								dm.startDownload(activity);
							}
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					// The shown game ids are reported joined by commas. The list is non-empty
					// here, so the trailing comma can be cut: ids "a" and "b" give "a,b," and then
					// "a,b".
					if (NetworkUtils.isNetworkAvailable()){
						StringBuffer buffer = new StringBuffer();
						int size = mRecommendGames.size();
						Map<String,String> map =new HashMap<String,String>();
						for (int i = 0; i < size; i++){
							buffer.append(mRecommendGames.get(i).getGameId()).append(",");
							map.put("game"+i, mRecommendGames.get(i).getGameId());
						}
						String str=buffer.toString();	
						str=str.substring(0, str.length()-1);
						SdkFacade.getInstance().sendRecommendStatistics("statistics_recommend_game_show",str, "", 2);
					}
				} else {
					gridView.setVisibility(View.GONE);
					hs.setVisibility(View.GONE);
					pointerGameArea.setVisibility(View.GONE);
				}
			}else {
				// Fallback layout: every game sits in one horizontal row inside the scroll view,
				// one column per game.
				int gridHeight=48;
				int padding=10;
				if (mRecommendGames != null && mRecommendGames.size() > 0) {
					int columnWidth=260;
					
					gridView.setVisibility(View.VISIBLE);
					hs.setVisibility(View.VISIBLE);
					pointerGameArea.setVisibility(View.GONE);
					gridView.setColumnWidth(DeviceInfo.dpToPx(activity, columnWidth));
					gridView.setSelector(new ColorDrawable(0));
					// Total width is the converted 270 dp per game times the count, so three games
					// give dpToPx(270) × 3 pixels; the grid is then scrolled by the surrounding
					// horizontal scroll view.
					int width = DeviceInfo.dpToPx(activity, columnWidth + padding) * mRecommendGames.size();
					gridView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
					gridView.setHorizontalSpacing(padding);
					// No stretch keeps each column at its set width instead of filling the grid.
					gridView.setStretchMode(GridView.NO_STRETCH);
					gridView.setNumColumns(mRecommendGames.size());
					gridView.setAdapter(new ExitHorizontalAdapter(
							activity, mRecommendGames));

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_click");
							PointerGameData g = GoodGameDialogHelper.mRecommendGames.get(position);
							Map<String,String> map =new HashMap<String,String>();
							map.put("game", g.getGameId());
							
							if(FormatUtil.isGameInstalled(activity, g.getPackageName(), g
									.getVersionCode())){
				                Toast.makeText(activity,  ResourceUtil.getStringId(activity, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
				                
								return;
							}
							DownloadManager dm = DownloadManager.getInstance();
							if (!dm.isInstalled(activity, g.getGameId(), g
									.getApkName(), g.getGameSize(), g.getPackageName(), g
									.getVersionCode(), SdkConstants.STEP_5)) {
								MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_down");
								RecommendGameData gameData = new RecommendGameData();
								gameData.setGameId(g.getGameId());
								gameData.setGameName(g.getGameName());
								gameData.setApkName(g.getApkName());
								gameData.setIconUrl(g.getIconUrl());
								gameData.setGameSize(g.getGameSize());
								gameData.setImageUrl(g.getImageUrl());
								
								gameData.setExtraInfo(g.getExtraInfo());
								gameData.setCategoryId(g.getCategoryId());
								gameData.setSource(g.getSource());
								gameData.setPackageName(g
										.getPackageName());

								dm.addTask(null,gameData, true);
								dm.startDownload(activity);
							}
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					if (NetworkUtils.isNetworkAvailable()){
						StringBuffer buffer = new StringBuffer();
						int size = mRecommendGames.size();
						Map<String,String> map =new HashMap<String,String>();
						for (int i = 0; i < size; i++){
							buffer.append(mRecommendGames.get(i).getGameId()).append(",");
							map.put("game"+i, mRecommendGames.get(i).getGameId());
						}
						String str=buffer.toString();	
						// Same trimming as above; the list is non-empty in this branch, so the
						// string always ends with a comma to remove.
						str=str.substring(0, str.length()-1);
						SdkFacade.getInstance().sendRecommendStatistics("statistics_recommend_game_show",str, "", 2);
						
							
						}
				   
				
				} else {
					gridView.setVisibility(View.GONE);
					hs.setVisibility(View.GONE);
					pointerGameArea.setVisibility(View.GONE);
				}
			
			}
		} else {
			gridView.setVisibility(View.GONE);
			hs.setVisibility(View.GONE);
			pointerGameArea.setVisibility(View.GONE);
		}
		
		
		return dialog;
	}
	/**
	 * Builds the download record attached to the notice text as its tag; the item's download URL
	 * is stored in the icon URL field.
	 */
	private static RecommendGameData toGameInfo(AppItemInfo n){
		RecommendGameData r = new RecommendGameData();
		r.setGameId(n.getGameId());
		r.setGameName(n.getGameName());
		r.setApkName(n.getApkName());
		r.setIconUrl(n.getDownloadUrl());
		r.setGameSize(n.getGameSize());
		r.setImageUrl(n.getImageUrl());
		r.setExtraInfo(n.getExtraInfo());
		r.setCategoryId(n.getCategoryId());
		r.setSource(n.getSource());
		r.setPackageName(n.getPackageName());
		r.setGameType(n.getGameType());
		r.setPageUrl(n.getPageUrl());
		return r;
	}
	/**
	 * Acts only when the item has a non-blank download URL and the clicked view carries a
	 * RecommendGameData tag. The tagged record, with the item's source copied in, is queued and
	 * started when the manager reports it as not installed; otherwise a toast names the game as
	 * installed.
	 */
	private static void installGame(Context context, AppItemInfo g, View v){
		// A missing download URL is treated as empty, so nothing is installed.
		String downloadUrl = null == g.getDownloadUrl() ? "" : g.getDownloadUrl().toString().trim();
		if (!downloadUrl.equals("") && downloadUrl != null && v.getTag() instanceof RecommendGameData) {
			if(ClickGuard.getInstance().isRapidClick()){
				return;
			}
			RecommendGameData gInner = (RecommendGameData)v.getTag(); 
			DownloadManager dm = DownloadManager.getInstance();
			if (!dm.isInstalled(context, gInner.getGameId(), gInner
					.getApkName(), gInner.getGameSize(), gInner.getPackageName(),
					gInner.getVersionCode(),
					SdkConstants.STEP_3)) {
				gInner.setSource(g.getSource());
				dm.addTask(null, gInner, false);
				dm.startDownload(context);
				
			}else{
				Toast.makeText(context, gInner.getGameName()+"已安装", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Does nothing when the platform has no game info; suspend show type 2 opens the configured
	 * page, and every other type falls through to an install.
	 */
	private static void handleGameAction(Context context, AppItemInfo g, View v){
		DKCrossRecommendData appItem = PlatformApiImpl.getInstance().getGameInfo();
		if(null != appItem){
			if(2 == appItem.getSuspendShowType()){
				FormatUtil.openPage(appItem.getSuThreePageUrl(), context, "su_three_pageurl");
			}else{
				installGame(context, g, v);
			}
		}
		
	}
	/**
	 * Shows the update count on the exit dialog, with the number highlighted.
	 * @param context
	 * @param updateView
	 */
	private static void updateDownloadBadge(Context context, final TextView updateView){
		// A count of zero or less hides the badge instead of showing a zero.
		int count = GameUpdateManager.getInstance().getInstalledCount();
		Logger.i("DOWNLOAD:" + count);
		if(0 >= count){
			updateView.setVisibility(View.GONE);
		}else{
			// The resource format is filled with the count, and every non-digit character is then
			// stripped to get the bare number; with a count of 12, number becomes "12" whatever
			// unit text the format adds.
			String pureNumberWithUnit = String.format(ResourceUtil.getStringValue(context, "dk_exit_update_number"), count);
			String numberRegex = "[^0-9]";
			Pattern p = Pattern.compile(numberRegex);
			Matcher m = p.matcher(pureNumberWithUnit);
			String number = m.replaceAll("").trim(); //只留数字
			String txt = ResourceUtil.getStringValue(context, "dk_smjbwyhh");
			// The red span starts two characters after the prefix and covers as many characters as
			// the number has digits: with a 10-character prefix and number "12", it runs over
			// characters 10 + 2 to 10 + 4 of the combined text.
			SpannableStringBuilder sp = new SpannableStringBuilder(txt + pureNumberWithUnit);   
			 //设置字体前景色
            sp.setSpan(new ForegroundColorSpan(Color.RED), 
            		txt.length()+2, 
            		txt.length()+2+number.length(), 
            		Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
           
            updateView.setText(sp);
			// A tap greys the text and opens the download screen with the argument 1.
			updateView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updateView.setTextColor(Color.GRAY);
					DownloadController.show(context, 1);
				}
			});
			
		}
	}
       /**
        * The no-title feature is requested before setContentView, as the platform requires.
        */
       private static Dialog createDownloadDialog(Context context) {
    	Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context,"dk_dialog_style"));
  		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		dialog.setContentView(ResourceUtil.getLayoutId(context, "dk_layout_download_dialog"));
  		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
  		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
  		return dialog;
       }
       /**
        * The layout name is resolved at run time, so one method serves the exit dialog, the list
        * dialog and the loading dialog; touches outside the window do not close it.
        */
       public static Dialog createRecommendDialog(Context ctx, String layoutName) {
    	   Dialog alert = new Dialog(ctx, ResourceUtil.getStyleId(ctx,"dk_recommend_dialog_style"));
   		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		alert.setContentView(ResourceUtil.getLayoutId(ctx, layoutName));
   		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
   		alert.getWindow().setGravity(Gravity.CENTER_VERTICAL);
   		alert.setCanceledOnTouchOutside(false);
   		return alert;
       }
  	/**
  	 * Has no content view, so callers must set one; the no-title feature is already requested
  	 * here.
  	 */
  	public static Dialog createBaseDialog(Context mContext) {
  		Dialog alert = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "dk_recommend_dialog_style"));
  		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
  		alert.getWindow().setGravity(Gravity.CENTER_VERTICAL);
  		alert.setCanceledOnTouchOutside(false);
  		return alert;
  	}
  	/**
  	 * Reports the show, then reuses the cached dialog only when it exists, the list is not empty
  	 * and it was built for this same activity; every other case rebuilds it with
  	 * initGoodGameDialog.
  	 */
  	private static void showGoodGameDialog(Activity activity) {

		SdkFacade.getInstance().sendRecommendStatistics("statistics_boutique_show",DKSingleSDKSettings.SDK_APPID, "", 1);
		if (mGoodGameDialog != null && mGoodGames.size() != 0) {
			if (mContext == activity) {
				showExistingDialog();
			} else {
				mNeedReload = true;
				initGoodGameDialog(activity);
			}
		} else {
			mNeedReload = true; initGoodGameDialog(activity);
		}
	}
  	/**
  	 * Rebinds the shared context and builds a new list dialog each time. When the hot list cache
  	 * has games it fills the list and shows the dialog at once; otherwise it shows the loading
  	 * dialog and requests page hotPageNum, and the dialog appears when mRequestCallback handles
  	 * the reply.
  	 */
  	public static void initGoodGameDialog(Context context) {
		mContext = context;
		// Loading, empty-URL and failure states all use the same default image; results are cached
		// in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceUtil.getDrawableId(context, "dk_recommend_game_bg_default"))
		.showImageForEmptyUri(ResourceUtil.getDrawableId(context, "dk_recommend_game_bg_default"))
		.showImageOnFail(ResourceUtil.getDrawableId(context, "dk_recommend_game_bg_default")).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
         .build();
		mGoodGameDialog = createRecommendDialog(mContext, "dk_exit_good_games_dialog");
		mGoodGameDialog.findViewById(ResourceUtil.getViewId(mContext, "dkMainHeadClose")).setVisibility(View.INVISIBLE);
		ImageView backImage=(ImageView) mGoodGameDialog.findViewById(ResourceUtil.getViewId(mContext, "dkMainHeadBack"));
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mGoodGameDialog && mGoodGameDialog.isShowing()) {
					mGoodGameDialog.dismiss();
				}
				
			}
		});
		mGoodGameListView = (ListView) mGoodGameDialog.findViewById(ResourceUtil.getViewId(mContext, "dk_good_game_lv"));
		if (DKSuspensionView.hotList != null && DKSuspensionView.hotList.size() > 0) {
			// Replaces mGoodGames with the cached list. mGameNames gets
			// each icon URL in the same order.
			mGoodGames.clear();
			// The cache is copied rather than shared, so pages added to it later also reach
			// mGoodGames through the callback without being counted twice.
			mGameNames.clear();
			mGoodGames.addAll(DKSuspensionView.hotList);
			for(RecommendGameData rg :mGoodGames){
				mGameNames.add(rg.getIconUrl());
			}
			setupGoodGameList();
			showExistingDialog();
		} else {
			// The third encoded value is 10, matching the callback's rule that a reply with fewer
			// than ten games ends the list.
			String params = ParamEncoder.getInstance().encode(new int[] { 1, DKSuspensionView.hotPageNum , 10});
			showLoadingDialog().show();
			NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, params,
					mRequestCallback);
			}

	}
  	
  	private static Dialog showLoadingDialog() {
		mProgressDialog = createRecommendDialog(mContext, "dk_suspension_progress_load");
		// The floating suspension view is hidden while the loading dialog is up.
		SuspensionController mSuspensionController =SuspendManager.getInstance().getController();
		if (mSuspensionController != null) {
			mSuspensionController.hide();
		}
		return mProgressDialog;
	}
  	private static void dismissLoadingDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Pages the list: reaching the bottom shows the footer, and stopping there requests the next
	 * page until mListEnd is set.
	 */
	private static OnScrollListener mScrollListener = new OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last visible row is the last row of the adapter, footer included.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
				if (mGoodGameListView != null && !mListEnd) {
					showFooterIfAtBottom(view);
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Once the list has ended, stopping at the very bottom shows a toast and the
				// footer is removed; no further request is sent.
				if(mListEnd){
					if(mGoodGameListView.getLastVisiblePosition() == mGoodGameListView.getCount()-1){
						Toast.makeText(mContext,"已加载全部热门游戏", Toast.LENGTH_SHORT).show();
					}
					if(mGoodGameListView.getFooterViewsCount() > 0){
						mGoodGameListView.removeFooterView(mFooterView);
					}
					return;
				}
				if (!mListEnd && mGoodGameListView != null) {
					showFooterIfAtBottom(view);
					// The recorded position includes the footer row: with ten games, positions 0
					// to 9 are games and 10 is the footer, so reaching 10 meets the size check
					// below.
					mLastPosition = mGoodGameListView.getLastVisiblePosition();
				}
				LOG.debug("--lastPosition = "+mLastPosition+ "  ===list.size = " + mGoodGames.size());
				// The page counter is shared with the cache owner, so the next request continues
				// from wherever earlier pages stopped.
				if (mLastPosition >= mGoodGames.size()) {
					// load the next page
					DKSuspensionView.hotPageNum += 1;

					String params = ParamEncoder.getInstance().encode(new int[] { 1, DKSuspensionView.hotPageNum , 10});
					NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, params,
							mRequestCallback);
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}
	};

	private static RequestCallback mRequestCallback = new RequestCallback() {

		@Override
		public void onResponse(int tag, BaseResponse response, int arg) {
			// Calls toString on the response before any check, so a null response would throw
			// here.
			LOG.debug("requestTag = " + tag + "__response data is = " + response.toString());
			// Tag 46 matches the tag passed with both list requests; any other tag only closes the
			// loading dialog.
			if (tag == 46) {
				RecommendResponse recommendResponse = (RecommendResponse) response;
				if (recommendResponse.getErrorCode() == 0) {
					DKCrossRecommendData data = recommendResponse.getData();
					if (data != null) {
						List<RecommendGameData> games = data.getGameList() != null ? data.getGameList() : new ArrayList<RecommendGameData>();
						// A reply with fewer than ten games marks the last page; ten or more lets
						// scrolling request another.
						if (games == null || games.size() < 10) {
							mListEnd = true;
						}
						// New games go to the list, the icon URL list and the shared cache, so a
						// later initGoodGameDialog can show them without a request.
						mGoodGames.addAll(games);
						for (RecommendGameData game : games) {
							mGameNames.add(game.getIconUrl());
						}
						if (DKSuspensionView.hotList == null) {
							DKSuspensionView.hotList = new ArrayList<RecommendGameData>();
						}
						DKSuspensionView.hotList.addAll(games);
						// After the first page the footer is dropped and the adapter refreshed;
						// the first reply instead builds the list, shows the dialog and closes the
						// loading dialog.
						if (mListInitialized) {
							if (mGoodGameListView != null) {
								mGoodGameListView.removeFooterView(mFooterView);
							}
							mGoodGameAdapter.notifyDataSetChanged();
						} else {
							setupGoodGameList();
							showExistingDialog();
							dismissLoadingDialog();
						}
					} else {
						dismissLoadingDialog();
						LOG.debug("-exit dialog goodGame button return data is null");
					}
				} else {
					dismissLoadingDialog();
					LOG.debug("-exit dialog goodGame response is error code =" + recommendResponse.getErrorCode());
				}
			} else {
				dismissLoadingDialog();
				LOG.debug("-tag 46 request failure");
			}
		}

		@Override
		public void onError(RequestCallback.FailReason reason, int tag) {
			dismissLoadingDialog();
		}

		@Override
		public void onProgress(long current, long total, int tag) {
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(int tag, int code, int arg, String message) {
			dismissLoadingDialog();
		}
	};

	/**
	 * Adds the footer only if it is not already attached and makes it visible, but only when its
	 * position is the last visible one. Any exception from the position lookup is logged and the
	 * footer is added and shown anyway.
	 */
	private static void showFooterIfAtBottom(AbsListView view) {
		try {
			if (view.getPositionForView(mFooterView) == view.getLastVisiblePosition()) {
				if (mGoodGameListView.getFooterViewsCount() == 0) {
					mGoodGameListView.addFooterView(mFooterView);
				}
				mFooterView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mGoodGameListView.getFooterViewsCount() == 0) {
				mGoodGameListView.addFooterView(mFooterView);
			}
			mFooterView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the row views found at inflation, so rebinding a recycled row skips the view lookups;
	 * only the fields a layout fills are set.
	 */
	static class RecommendViewHolder {
		TextView actionButton;
		ImageView iconView;
		TextView nameView;
		TextView countView;
		TextView describeView;
	}
	
	/**
	 * Reads mGoodGames directly, so appending to that list and calling notifyDataSetChanged is
	 * enough to show new pages.
	 */
	private static class RecommendGameAdapter extends BaseAdapter {

		protected ImageLoadingListener fadeInListener = new FadeInImageListener();

		@Override
		public int getCount() {
			return mGoodGames.size();
		}

		public RecommendGameData getGame(int position) {
			return mGoodGames.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getGame(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new RecommendViewHolder();
				convertView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_game_dialog_item"),	null);
				viewHolder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_game_dialog_iv"));
				viewHolder .nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_game_dialog_name_tv"));
				viewHolder.countView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_game_dialog_num_tv"));
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (RecommendViewHolder) convertView.getTag();
			}
			
			RecommendGameData item = getGame(position);
			viewHolder.nameView.setText(item.getGameName());

			// Counts are shown in the largest unit that applies: ten-thousands, then
			// hundred-millions above that. A count of 123456 gives 12 with the ten-thousand unit;
			// 350000000 gives 35000, and then 3 with the hundred-million unit. Counts of 1000 or
			// less are replaced in the item by the default figure.
			String downloads = item.getDownloads();
			if (TextUtils.isEmpty(downloads)) {
				item.setDownloads(FormatUtil.getDefaultDownloads() + "");
				viewHolder.countView.setText(item.getDownloads() + downloadCountSuffix);
			} else {
				 int wan = toWanUnit(downloads);
				 int yi = toWanUnit(wan+"");
				 // A count that fails to parse makes the third check throw; the exception is
				 // logged and the count view keeps whatever text it had.
				 try {
				 if(yi>0){
					 viewHolder.countView.setText(yi + "亿"+downloadCountSuffix);
				 }else if(wan > 0){
					 viewHolder.countView.setText(wan + "万"+downloadCountSuffix);
				 }else if(Integer.parseInt(item.getDownloads())>1000){
					 viewHolder.countView.setText(downloads +downloadCountSuffix);
				 }else{
					 item.setDownloads(FormatUtil.getDefaultDownloads() + "");
						viewHolder.countView.setText(item.getDownloads() +downloadCountSuffix);
				 }
			 } catch (Exception e) {
				 e.printStackTrace();
			 }

			}

			String url = item.getIconUrl();
				// Rows are left without an icon request when no loader is available.
				ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
				if(loader!=null){
					loader.displayImage(url, viewHolder.iconView, mImageOptions, fadeInListener);	

				}
			return convertView;
		}
	}

	/**
	 * Row adapter used by the list dialog; it adds a rank, a description with size, and an action
	 * button to each row.
	 */
	private static class SuspensionGameAdapter extends RecommendGameAdapter {

		private SuspensionGameAdapter() {
			super();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new RecommendViewHolder();
				convertView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_suspension_item"), null);
				viewHolder.nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_suspension_item_tv"));
				viewHolder.describeView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_suspension_item_describe_tv"));
				viewHolder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_suspension_item_iv"));
				viewHolder.countView = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_suspension_num_tv"));
				viewHolder.actionButton = (TextView) convertView.findViewById(ResourceUtil.getViewId(mContext,"dk_suspension_item_ib"));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecommendViewHolder) convertView.getTag();
			}

			RecommendGameData item = getGame(position);
			viewHolder.nameView.setText(item.getGameName());
			// Rows 0 to 2 show a picture badge whose drawable name ends in 1 to 3; the text is
			// cleared so a recycled row's number does not show through.
			if (position < 3) {
				// the top three ranks use picture badges
				viewHolder.countView.setText("");
				viewHolder.countView.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"dk_rank_list_0" + (position + 1)));
			} else {
				// Grouping off and at least two digits: position 3 shows "04" and position 11
				// shows "12".
				NumberFormat nf = NumberFormat.getInstance();
				nf.setGroupingUsed(false);
				nf.setMinimumIntegerDigits(2);
				// Clears any badge left from a top-three row this view was recycled from.
				viewHolder.countView.setBackground(null);
				viewHolder.countView.setText(nf.format(position + 1));
			}
	
			String downloads = item.getDownloads();
			// Long.parseLong throws for a missing or non-numeric game size. Such a value leaves
			// the size text empty.
			String size = "";
			try {
				size = FormatUtil.formatSize(Long.parseLong(item.getGameSize()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	
			if (TextUtils.isEmpty(downloads)) {
				item.setDownloads(FormatUtil.getDefaultDownloads() + "");
				viewHolder.describeView.setText(item.getDownloads() + downloadCountSuffix + size);
			} else {
				// Same unit rules as the plain adapter, with the size text appended.
				try {
					 int wan = toWanUnit(downloads);
					 int yi = toWanUnit(wan+"");
					 if(yi>0){
						 viewHolder.describeView.setText(yi + "亿"+downloadCountSuffix+size);
					 }else if(wan > 0){
						 viewHolder.describeView.setText(wan + "万"+downloadCountSuffix+size);
					 }else if(Integer.parseInt(item.getDownloads())>1000){
						 viewHolder.describeView.setText(downloads +downloadCountSuffix +size);
					 }else{
						 item.setDownloads(FormatUtil.getDefaultDownloads() + "");
							viewHolder.describeView.setText(item.getDownloads() +downloadCountSuffix +size);
					 }
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
			String url = item.getIconUrl();
				ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
				if(loader!=null){
					loader.displayImage(url,viewHolder.iconView,mImageOptions,fadeInListener);
				}
			// A new listener per bind ties the button to this row's current game, since recycled
			// views would otherwise keep an older one.
			viewHolder.actionButton.setOnClickListener(new GameClickListener(item));
			return convertView;
		}
	}

	/**
	 * Download button handler for one game; rapid taps are ignored, and the download starts with
	 * the manager screen shown.
	 */
	private static class GameClickListener implements OnClickListener {
		private RecommendGameData gameData = null;
		
		public GameClickListener(RecommendGameData data) {
			this.gameData = data;
		}
		
		@Override
		public void onClick(View v) {
			if(ClickGuard.getInstance().isRapidClick()){
				return;
			}
			downloadGameInternal(gameData, true);
		}
	}
	/**
	 * Suffix appended after every download count in the row texts.
	 */
	public static String downloadCountSuffix = "次下载    ";
	/**
	 * Integer division by 10000, so 9999 gives 0 and 25000 gives 2. Null, non-numeric or too-large
	 * input gives 0 after logging the exception.
	 */
	private static int toWanUnit(String downloads) {
		int wan = 0;
		try {
			 wan = Integer.parseInt(downloads);
			 wan = wan / 10000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wan;
	}
	/**
	 * Checks in order: a count of at least 10000 gives the ten-thousand unit, one above 1000 is
	 * returned as given, and anything else falls to the default figure. A value that fails to
	 * parse reaches Integer.parseInt in the second check, which throws NumberFormatException to
	 * the caller.
	 */
	public static String formatDownloadCount(String downloads) {
		int wan = toWanUnit(downloads);
		int yi = toWanUnit(wan + "");
		String result;
		if (wan > 0) {
			result = wan + "万";
		} else if (Integer.parseInt(downloads) > 1000) {
			result = downloads;
		} else if (yi > 0) {
			result = yi + "亿";
		} else {
			result = FormatUtil.getDefaultDownloads() + "";
		}
		return result;
	}
	/**
	 * Sets the shared context first, since downloadGameInternal reads mContext for both the
	 * install check and starting the download.
	 */
	public static void downloadGameWithContext(RecommendGameData game, boolean statistics, Context context){
		mContext = context;
		downloadGameInternal(game, statistics);
	}
	
	/**
	 * Queues and starts the game only when the manager reports it as not installed. When the flag
	 * is true, a statistic is also sent and the download starts with the manager screen shown;
	 * mContext must already hold a usable context.
	 */
	public static void downloadGameInternal(RecommendGameData gameData, boolean showBoutique){
		DownloadManager dm = DownloadManager.getInstance();
		if (!dm.isInstalled(mContext, gameData.getGameId(), gameData
				.getApkName(), gameData.getGameSize(), gameData.getPackageName(),
				gameData.getVersionCode(),
				SdkConstants.STEP_7)) {
			dm.addTask(null, gameData, false);
			if (showBoutique) {
				SdkFacade.getInstance().sendRecommendStatistics("statistics_boutique_download","", "", 1);
				dm.startDownloadAndShow(mContext);
			} else {
				dm.startDownload(mContext);
			}
		}
	}
	private static void downloadGameQuick(RecommendGameData gameData){
		downloadGameInternal(gameData, false);
	}
	/**
	 * Marks the list as built even when the list view is missing, so later replies take the
	 * refresh path.
	 */
	private static void setupGoodGameList() {
		mListInitialized = true;
		if (null != mGoodGameListView) {

			mGoodGameAdapter = new SuspensionGameAdapter();
			// The footer is attached before the adapter is set, which older platform versions
			// require before a footer can be added to a ListView.
			mGoodGameListView.addFooterView(mFooterView);
			mGoodGameListView.setAdapter(mGoodGameAdapter);
			mGoodGameListView.setOnItemClickListener(mItemClickListener);
			mGoodGameListView.setOnScrollListener(mScrollListener);
		} else {
			LOG.debug("-exit dialog gridView and listView both nil");
		}
	}
	private static AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (ClickGuard.getInstance().isRapidClick()) {
				return;
			}
			// The footer row's item is null, so the check ignores taps on it.
			RecommendGameData t = (RecommendGameData) parent.getItemAtPosition(position);
			if (t != null) {
				downloadGameQuick(t);
			}
		}
	};
	
	
	/**
	 * Reinflates the shared footer with this context, then opens the list only when the network is
	 * up. A dialog already showing is left alone; one built for a different context, or a missing
	 * dialog or empty list, is rebuilt.
	 */
	public static void showGoodGames(Context context) {

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "dk_suspension_progress_load"), null);

		if (NetworkUtils.isNetworkAvailable()) {
			SdkFacade.getInstance().sendRecommendStatistics("statistics_boutique_show",DKSingleSDKSettings.SDK_APPID, "", 1);
			if (mGoodGameDialog != null && mGoodGames.size() != 0) {
				if (!mGoodGameDialog.isShowing()) {
					if (context == mContext) {
						mGoodGameDialog.show();
					} else {
						initGoodGameDialog(context);
					}
				}
			} else {
				mNeedReload = true;
				initGoodGameDialog(context);
			}
		} else {
			Toast.makeText(context,  ResourceUtil.getStringId(context, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
		}
			
	}
	
	/**
	 * Precondition: mGoodGameDialog is not null and mContext is an Activity; a finishing activity
	 * is skipped so the window is not attached to a closing screen.
	 */
	public static void showExistingDialog() {
		if (!mGoodGameDialog.isShowing() && !((Activity) mContext).isFinishing()) {
			mGoodGameDialog.show();
		}
		
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the URI list is
	 * static and synchronized, so it is shared by every adapter and survives across dialogs.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {
		
		  static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				 ImageView imageView = (ImageView) view;
				 boolean firstDisplay = !displayedUris.contains(imageUri);
	
				 if (firstDisplay) {
					  FadeInBitmapDisplayer.animate(imageView, 500);
					  displayedUris.add(imageUri);
				 }
			}
		}
	}

	public static Dialog createSecurityUpgradeDialog(Context ctx) {
		Dialog dialog = new Dialog(ctx, ResourceUtil.getStyleId(ctx,"DK.Theme.NoBackground.NoAnimation"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getLayoutId(ctx, "dk_account_security_upgrade"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return dialog;
	}
	/**
	 * Builds the real-name form; the submit handler receives the three inputs, the hidden section,
	 * the warning text, a loading dialog and the caller's callback, and the close button only
	 * dismisses.
	 */
	public static Dialog createRealNameDialog(final Context cont,IDKSDKCallBack callBack) {
		final Dialog dialog = new Dialog(cont, ResourceUtil.getStyleId(cont, "dk_register_dialog_style"));
		dialog.setContentView(ResourceUtil.getLayoutId(cont, "dk_real_name_vertify"));
		LoadingDialog mLoadingDialog=new LoadingDialog(cont);

		EditText name =(EditText) dialog.findViewById(ResourceUtil.getViewId(cont, "ed1"));
		EditText id=(EditText) dialog.findViewById(ResourceUtil.getViewId(cont, "ed2"));
		EditText num=(EditText) dialog.findViewById(ResourceUtil.getViewId(cont, "ed3"));
		ImageButton close_btn=(ImageButton) dialog.findViewById(ResourceUtil.getViewId(cont, "commit_close"));
		RelativeLayout hide_rl=(RelativeLayout) dialog.findViewById(ResourceUtil.getViewId(cont, "rl4"));
		TextView tv=(TextView) dialog.findViewById(ResourceUtil.getViewId(cont, "tv_warn"));
		Button commit_btn=(Button) dialog.findViewById(ResourceUtil.getViewId(cont, "commit_btn"));
		close_btn.setVisibility(View.VISIBLE);
		commit_btn.setOnClickListener(new IdentityVerifyClickListener(name, id, num, hide_rl, tv, cont,mLoadingDialog,callBack));
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Makes the container visible before setting the text, so the notice appears even if the
	 * container started hidden.
	 */
	public static void showNotice(TextView tx,View container, String content) {
		container.setVisibility(View.VISIBLE);
		tx.setText(content);
	}

}
