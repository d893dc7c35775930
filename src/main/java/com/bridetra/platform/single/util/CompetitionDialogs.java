/*
 * Builds the SDK's modal dialogs: a competition invitation, two nickname-entry dialogs that lead
 * to ranking screens, an award dialog that collects a phone number, the quit-game dialog with game
 * promotion, and a download confirmation. Every dialog starts from one of three private factories
 * that share the dk_dialog_style theme, no title bar, a transparent window background and vertical
 * centering. The public show methods wire views and listeners and return the dialog without
 * calling show(). Server actions go through HttpClient.post with a nested handler that is both the
 * click listener and the HttpCallback, so one object validates input, toggles the loading layout
 * and reacts to the response code. Most click handlers skip their action when the shared
 * ClickGuard reports a rapid click.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.adapter.RecommendGameAdapter;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKHomeRaceWindowListener;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.db.UserDaoHolder;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.DKCompetitionAwardItem;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.item.PointerGame;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpCallback.HttpError;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.ui.DKCPSelfRankActivity;
import com.bridetra.platform.single.ui.DKRankActivity;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.view.DKPhoneEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static factory methods. Every resource is looked up by name through ResourceUtil at
 * run time, so renaming a layout, id, drawable or string resource breaks the matching lookup here.
 */
public class CompetitionDialogs {
	/**
	 * Fills the home competition layout with the item's title, subtitle and content, showing each
	 * null as empty text, and sets the start and ignore images on the two buttons. Left dismisses
	 * and calls listener.onEnterDKCompetition(item); right dismisses and calls
	 * onIgnoreDKCompetition(). The listener is captured by the anonymous classes, so it must be
	 * non-null when a button is tapped.
	 */
	public static Dialog showCompetitionDialog(Activity activity,
			final DKCompetitionItem item, DKHomeRaceWindowListener listener) {
		int layoutResId = ResourceUtil.getLayoutRes(activity,
				"dk_dialog_layout_home");
		final Dialog dialog = createCompetitionDialog(activity, layoutResId);
		TextView dialogTitle = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(activity, "dk_dialog_title"));
		String dialogMsg = item.getCompetitionTitle();
		if (dialogMsg == null) {
			dialogMsg = "";
		}
		dialogTitle.setText(dialogMsg);

		TextView txtCompetitonSubTitle = (TextView) dialog
				.findViewById(ResourceUtil.getIdRes(activity,
						"dkTxtCompetitionSubTitle"));
		TextView txtCompetitonDesc = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(activity, "dkTxtCompetitionDesc"));
		final Button btnIgnoreTip = (Button) dialog.findViewById(ResourceUtil
				.getIdRes(activity, "dkBtnIgnoreTip"));
		final ImageButton btnLeft = (ImageButton) dialog
				.findViewById(ResourceUtil
						.getIdRes(activity, "dk_dialog_btn_left"));
		final ImageButton btnRight = (ImageButton) dialog
				.findViewById(ResourceUtil.getIdRes(activity,
						"dk_dialog_btn_right"));
		btnLeft.setImageResource(ResourceUtil.getDrawableRes(activity,
				"dk_start_game"));
		btnRight.setImageResource(ResourceUtil.getDrawableRes(activity,
				"dk_ignore_txt"));

		String subTitle = item.getCompetitionSubTitle();
		if (subTitle == null) {
			subTitle = "";
		}
		txtCompetitonSubTitle.setText(subTitle);

		String desc = item.getCompetitionContent();
		if (desc == null) {
			desc = "";
		}
		txtCompetitonDesc.setText(desc);

		final PreferenceStore pre = PreferenceStore.getInstance(activity);
		Resources resources = activity.getResources();
		// setCompoundDrawables draws nothing for a drawable without bounds, unlike the
		// intrinsic-bounds variant, so both drawables are given their intrinsic size here.
		final Drawable selectedDrawable = resources.getDrawable(ResourceUtil
				.getDrawableRes(activity, "dk_xuankuang_selected"));
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(),
				selectedDrawable.getIntrinsicHeight());
		final Drawable normalDrawable = resources.getDrawable(ResourceUtil
				.getDrawableRes(activity, "dk_xuankuang_normal"));
		normalDrawable.setBounds(0, 0, normalDrawable.getIntrinsicWidth(),
				normalDrawable.getIntrinsicHeight());
		btnIgnoreTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored flag is inverted on each tap, and the new value both picks the
				// drawable and is written back. For example, a stored false becomes true, shows
				// the selected box and stores true; the next tap reverses all three. The
				// preference, not the view, holds the checked state.
				boolean isSelect = !pre
						.getBoolean("dk_competition_home_tip_flag_show");
				if (isSelect) {
					btnIgnoreTip.setCompoundDrawables(selectedDrawable, null,
							null, null);
				} else {
					btnIgnoreTip.setCompoundDrawables(normalDrawable, null,
							null, null);
				}
				pre.putBoolean("dk_competition_home_tip_flag_show", isSelect);
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so it is already gone when the
				// caller reacts. A tap that ClickGuard flags as rapid does nothing.
				if (!ClickGuard.getInstance().isRapidClick()) {
					dialog.dismiss();
					listener.onEnterDKCompetition(item);
				}
			}
		});

		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickGuard.getInstance().isRapidClick()) {
					dialog.dismiss();
					listener.onIgnoreDKCompetition();
				}
			}
		});
		return dialog;
	}

	/**
	 * Builds the nickname-completion dialog. Each button gets its own NicknameHandler, which tells
	 * submit (left) from cancel (right) by view id; a successful submit opens DKRankActivity for
	 * the item.
	 */
	public static Dialog showNicknameDialog(Context context, UserInfo userInfo,
			DKCompetitionItem item) {
		int layoutResId = ResourceUtil.getLayoutRes(context,
				"dk_dialog_layout_complete_nickname");
		final Dialog dialog = createCompetitionDialog(context, layoutResId);

		final TextView txtStatus = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_txt_nickname"));
		final EditText editNickName = (EditText) dialog
				.findViewById(ResourceUtil.getIdRes(context, "dk_edit_nickname"));
		// LengthFilter caps input at 12 characters. Together with the handler's minimum check,
		// only nicknames of 2 to 12 characters are sent.
		editNickName.setFilters(new InputFilter[] { new LengthFilter(12) });
		editNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped as they are typed: "ab c" becomes "abc" with the cursor
				// moved to position 3. setText fires this watcher again, but the new text has no
				// space, so the second pass changes nothing and the recursion stops.
				String text = s.toString();
				boolean hasSpace = false;
				int len = text.indexOf(" ");
				if (len >= 0) {
					hasSpace = true;
				}
				boolean isVisible = text.length() > 0 ? true : false;
				if (isVisible && hasSpace) {
					String result = text.replaceAll(" ", "");
					editNickName.setText(result);
					editNickName.setSelection(result.length());
				}
			}
		});
		// 设置标题
		TextView dialogTitle = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_dialog_title"));
		dialogTitle.setText(ResourceUtil.getStringRes(context,
				"dk_dialog_complete_nickname_tip"));

		final LinearLayout loading = (LinearLayout) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dkLoadingLayout"));

		final ImageButton btnLeft = (ImageButton) dialog
				.findViewById(ResourceUtil
						.getIdRes(context, "dk_dialog_btn_left"));
		final ImageButton btnRight = (ImageButton) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dk_dialog_btn_right"));
		// Only the right button's image is replaced here; the left button keeps the image declared
		// in the layout.
		btnRight.setImageResource(ResourceUtil.getDrawableRes(context,
				"dk_txt_cancel"));

		btnLeft.setOnClickListener(new NicknameHandler(context, userInfo, item,
				dialog, txtStatus, editNickName, loading));
		btnRight.setOnClickListener(new NicknameHandler(context, userInfo, item,
				dialog, txtStatus, editNickName, loading));
		return dialog;
	}

	/**
	 * Builds the same nickname form as showNicknameDialog, but for the ranking flow. The rank data
	 * is carried into NicknameRankHandler so it can open DKCPSelfRankActivity after a successful
	 * rename. Closing or cancelling also notifies the controller's close-rank callback.
	 */
	public static Dialog showRankDialog(final Context context,
			DKCompetitionItem item, ArrayList<NonchessMyRankItem> myRanks,
			int rankUserIndex, ArrayList<NonchessMyRankItem> ranks) {
		int layoutResId = ResourceUtil.getLayoutRes(context,
				"dk_dialog_layout_complete_nickname");
		final Dialog dialog = createCompetitionDialog(context, layoutResId);

		final TextView txtStatus = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_txt_nickname"));
		final EditText editNickName = (EditText) dialog
				.findViewById(ResourceUtil.getIdRes(context, "dk_edit_nickname"));
		editNickName.setFilters(new InputFilter[] { new LengthFilter(12) });
		editNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				boolean hasSpace = false;
				int len = text.indexOf(" ");
				if (len >= 0) {
					hasSpace = true;
				}
				boolean isVisible = text.length() > 0 ? true : false;
				if (isVisible && hasSpace) {
					String result = text.replaceAll(" ", "");
					editNickName.setText(result);
					editNickName.setSelection(result.length());
				}
			}
		});
		ImageView close = (ImageView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_dialog_close"));
		// Replaces the plain dismiss listener set in createCompetitionDialog, so closing also
		// reports leaving the rank module. getCloseRankCallback() must return non-null here.
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DKPlatformController.getInstance()
						.getCloseRankCallback().onLeaveDKRankModule();
			}
		});
		// 设置标题
		TextView dialogTitle = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_dialog_title"));
		dialogTitle.setText(ResourceUtil.getStringRes(context,
				"dk_dialog_complete_nickname_tip"));

		final LinearLayout loading = (LinearLayout) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dkLoadingLayout"));

		final ImageButton btnLeft = (ImageButton) dialog
				.findViewById(ResourceUtil
						.getIdRes(context, "dk_dialog_btn_left"));
		final ImageButton btnRight = (ImageButton) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dk_dialog_btn_right"));
		btnRight.setImageResource(ResourceUtil.getDrawableRes(context,
				"dk_txt_cancel"));

		btnLeft.setOnClickListener(new NicknameRankHandler(context, item,
				myRanks, rankUserIndex, ranks, dialog, txtStatus, editNickName,
				loading));
		btnRight.setOnClickListener(new NicknameRankHandler(context, item,
				myRanks, rankUserIndex, ranks, dialog, txtStatus, editNickName,
				loading));
		return dialog;
	}

	/**
	 * Shows the award text in a fixed-height scroll area above a phone field. The single confirm
	 * button passes the award id and the field to AwardMobileHandler, which validates and uploads
	 * the number.
	 */
	public static Dialog showAwardDialog(Context context, String title,
			DKCompetitionAwardItem item) {
		int layoutResId = ResourceUtil.getLayoutRes(context,
				"dk_dialog_layout_award");
		final Dialog dialog = createCompetitionDialog(context, layoutResId);
		ScrollView scrollView = (ScrollView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_scrollView"));
		// The scroll area is forced to 180dp high, so long award text scrolls instead of growing
		// the dialog; MATCH_PARENT keeps it full width.
		int contentHeight = ChannelInfoUtil.dpToPx(context, 180.0F);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				contentHeight);
		scrollView.setLayoutParams(params);

		final TextView txtTitle = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dk_dialog_title"));
		txtTitle.setText(title);

		final TextView txtDesc = (TextView) dialog.findViewById(ResourceUtil
				.getIdRes(context, "dkTxtAwardContent"));
		final DKPhoneEditText phoneEditText = (DKPhoneEditText) dialog
				.findViewById(ResourceUtil.getIdRes(context, "phoneEditText"));
		final LinearLayout two_button = (LinearLayout) dialog
				.findViewById(ResourceUtil.getIdRes(context, "dk_two_button"));
		final LinearLayout one_button = (LinearLayout) dialog
				.findViewById(ResourceUtil.getIdRes(context, "dk_one_button"));
		// The layout has both a two-button and a one-button row. Only the one-button row is used
		// here, carrying the confirm image.
		two_button.setVisibility(View.GONE);
		one_button.setVisibility(View.VISIBLE);

		final LinearLayout loading = (LinearLayout) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dkLoadingLayout"));

		final ImageButton btnYes = (ImageButton) dialog
				.findViewById(ResourceUtil.getIdRes(context,
						"dk_dialog_one_btn"));
		btnYes.setImageResource(ResourceUtil.getDrawableRes(context,
				"dk_confirm"));

		// The award content is wrapped in a red font tag and substituted, together with the title,
		// into the dk_dialog_award_content_txt format string. Html.fromHtml then renders the tag,
		// so any markup inside the award content is interpreted too.
		StringBuilder builder = new StringBuilder();
		builder.append("<font color='red'>");
		builder.append(item.getAwardContent());
		builder.append("</font>");

		txtDesc.setText(Html.fromHtml(String.format(context.getString(
				ResourceUtil.getStringRes(context, "dk_dialog_award_content_txt")),
				title, builder.toString())));

		String mobile = item.getAwardMobile();
		// A stored number is prefilled only when it is exactly 11 characters. Null, empty or any
		// other length leaves the field empty with the hint; a 10-character value, for example,
		// shows the hint.
		if (mobile == null || "".equals(mobile) || mobile.length() != 11) {
			phoneEditText.setHint(context.getString(ResourceUtil.getStringRes(
					context, "dk_dialog_write_phone_tip")));
		} else {
			phoneEditText.setText(mobile);
		}
		// Moves the cursor to the end of the prefilled text, or to position 0 when only the hint
		// is shown.
		phoneEditText.setSelection(phoneEditText.getText().length());
		btnYes.setOnClickListener(new AwardMobileHandler(context, dialog,
				loading, item.getAwardId(), phoneEditText));
		return dialog;
	}

	/**
	 * Builds the quit confirmation, whose title embeds the app name. The recommend button opens a
	 * promotion URL. The quit button records statistics, hides the floating view, stops the
	 * suspension service and then calls callback.confirmQuitGame(). Below these buttons, the
	 * recommend data chooses between a grid of up to four games, a single pointer game, or
	 * nothing.
	 */
	public static Dialog showQuitDialog(final Activity activity,
			final CrossRecommendData recommend, final DKQuitGameCallBack callback) {
		final Dialog dlg = createDialog(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		TextView dialogTitle = (TextView) dlg.findViewById(ResourceUtil
				.getIdRes(activity, "dk_dialog_title"));

		String quitGameMsg = String.format(
				activity.getString(ResourceUtil.getStringRes(activity,
						"dk_text_quit_game_confirm_txt")),
				AppHelper.getAppName(activity));
		dialogTitle.setText(quitGameMsg);

		DKPlatform dk = DKPlatform.getInstance();
		// Stores the application context only when none is set yet, so an earlier value is kept.
		if (dk.getApplicationContext() == null) {
			dk.setApplicationContext(activity.getApplicationContext());
		}
		Button btnRecommend = (Button) dlg.findViewById(ResourceUtil
				.getIdRes(activity, "dk_btn_pointer_game_recommend"));
		Button btnQuitGame = (Button) dlg.findViewById(ResourceUtil.getIdRes(
				activity, "dk_btn_quit_game"));
		btnRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickGuard.getInstance().isRapidClick()) {
					if (NetworkUtil.isNetworkAvailable()) {
						// The URL comes from the recommend data when that data is present and its
						// URL is non-empty; otherwise the fixed fallback below is opened.
						String url = "";
						if (recommend != null) {
							url = recommend.getUrl();
						}
						if (url == null || "".equals(url)) {
							url = "http://m.vendor.example/agame";
						}

						// Three records are made for this button (an event, a click with its code,
						// and a named event keyed by "game"), all before the URL opens.
						StatisticsManager.getInstance().recordEvent(
								"statistics_pointer_recommend_game",
								DKSingleSDKSettings.SDK_APPID, "", 2);

						StatisticsManager.getInstance().recordClick(activity,
								"10005", DKSingleSDKSettings.SDK_APPID);
						Map anniuparams = new HashMap();
						anniuparams.put("game", DKSingleSDKSettings.SDK_APPID);
						StatisticsManager
								.getInstance()
								.recordEvent(
										activity,
										"td_exit_pointer_btn_click",
										"exit_pointer_recommend_click",
										anniuparams);

						AppHelper.openUrl(activity, url);

					} else {
						// With no network the URL is not opened; a long toast with the
						// dk_payment_error_2003 string is shown instead.
						Toast.makeText(
								activity,
								ResourceUtil.getStringRes(activity,
										"dk_payment_error_2003"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btnQuitGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickGuard.getInstance().isRapidClick()) {
					StatisticsManager.getInstance().recordEvent("exit_pv",
							DKSingleSDKSettings.SDK_APPID, "", 2);
					StatisticsManager.getInstance().recordClick(activity,
							"10006", DKSingleSDKSettings.SDK_APPID);
					Map anniuparams = new HashMap();
					anniuparams.put("game", DKSingleSDKSettings.SDK_APPID);
					StatisticsManager.getInstance().recordEvent(activity,
							"td_exit_btn_click", "exit_game_btn_click",
							anniuparams);
					// Cleanup runs before confirmQuitGame: the dialog is dismissed, the image
					// memory cache cleared, the floating view hidden and the suspension service
					// stopped. The game's quit handling therefore runs after the SDK's own
					// teardown.
					dlg.dismiss();
					// 清除本地图片缓存
					ImageLoaderHelper.getInstance().clearMemoryCache();
					SuspendManager.getInstance().hide(activity);
					DKPlatform.getInstance().stopSuspenstionService(activity);
					callback.confirmQuitGame();
				}
			}
		});

		final HorizontalScrollView gamesScrollView = (HorizontalScrollView) dlg
				.findViewById(ResourceUtil.getIdRes(activity,
						"dk_games_scrollview"));
		final GridView gameList = (GridView) dlg.findViewById(ResourceUtil
				.getIdRes(activity, "dk_game_recomend_arrays"));
		// A fully transparent selector removes the default highlight on grid items.
		gameList.setSelector(new ColorDrawable(0));

		final LinearLayout pointerLayout = (LinearLayout) dlg
				.findViewById(ResourceUtil.getIdRes(activity,
						"dk_game_pointer_area_layout"));
		LayoutParams contentLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only a non-null recommend whose enable flag is 1 leads on to choosing a layout. A null
		// recommend, or any other flag value, hides the grid, its scroll view and the pointer
		// area.
		if (recommend != null) {
			if (1 == recommend.getEnableFlag()) {
				int displayType = recommend.getDisplayType();
				List<GameItem> games = recommend.getGames();
				final List<GameItem> recommendGames = new ArrayList<GameItem>();
				// getGames() is used without a null check, so it must return a list when the flag
				// is 1. At most the first four games are copied: 7 games give 4, and 3 games give
				// 3.
				final int size = games.size();
				// at most four recommended games are shown
				int realSize = size > 4 ? 4 : size;
				for (int i = 0; i < realSize; i++) {
					GameItem game = games.get(i);
					recommendGames.add(game);
				}
				// Display type 0 is the grid and 1 is the single pointer game. Any other type
				// leaves the three views with the visibility the layout declares.
				if (displayType == 0) {
					if (recommendGames == null || recommendGames.size() == 0) {
						gameList.setVisibility(View.GONE);
						pointerLayout.setVisibility(View.GONE);
						gamesScrollView.setVisibility(View.GONE);
					} else {
						gameList.setVisibility(View.VISIBLE);
						gamesScrollView.setVisibility(View.VISIBLE);
						pointerLayout.setVisibility(View.GONE);
						// Each column is 48dp wide, while the grid's own width is 60dp per game.
						// Three games therefore make a 180dp-wide grid inside the horizontal
						// scroll view.
						gameList.setColumnWidth(ChannelInfoUtil.dpToPx(activity,
								48.0F));
						gameList.setSelector(new ColorDrawable(0));
						int width = ChannelInfoUtil.dpToPx(activity, 60.0F)
								* recommendGames.size();
						gameList.setLayoutParams(new LinearLayout.LayoutParams(
								width, LayoutParams.WRAP_CONTENT));
						gameList.setAdapter(new RecommendGameAdapter(activity,
								recommendGames));
						gameList.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// position indexes recommendGames, the same list that was given to
								// the adapter.
								GameItem game = recommendGames.get(position);
								StatisticsManager.getInstance().recordEvent(
										"agame_pv", game.getAppId(), "", 2);
								StatisticsManager.getInstance().recordClick(
										activity, "10003", game.getAppId());
								Map anniuparams = new HashMap();
								anniuparams.put("game", game.getAppId());
								StatisticsManager
										.getInstance()
										.recordEvent(
												activity,
												"td_exit_agame_click",
												"dialog_game_btn_click",
												anniuparams);
								// Decisions run in order. An app already installed, matched by
								// package and version, only gets a toast. A file in the app's
								// external Downloads directory whose length equals the reported
								// size is installed directly. Otherwise, with network, a download
								// starts unless one is already tracked.
								if (AppHelper.isAppInstalled(activity,
										game.getPackageName(),
										game.getVersion())) {
									// 已安装
									Toast.makeText(
											activity,
											ResourceUtil.getStringRes(activity,
													"dk_txt_game_installed"),
											Toast.LENGTH_LONG).show();
								} else {
									File rootDir = activity
											.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
									File file = new File(rootDir, game.getFileName());
									// getFileSize() is a string parsed with Long.valueOf, so a
									// non-numeric size throws NumberFormatException. A partial
									// file, for example 3 MB on disk against a reported 5 MB,
									// fails the length check and falls through to the download
									// path.
									if (file.exists()
											&& file.length() == Long.valueOf(game
													.getFileSize())) {// 存在
										AppHelper.installApk(activity, file);
									} else {
										if (NetworkUtil.isNetworkAvailable()) {
											// 不存在
											long downloadId = PreferenceStore
													.getInstance(activity)
													.getLong(game.getFileName());
											if (downloadId != 0
													&& 2 == AppHelper
															.getDownloadStatus(
																	activity,
																	downloadId)) {
												Toast.makeText(
														activity,
														ResourceUtil
																.getStringRes(
																		activity,
																		"dk_txt_download_running"),
														Toast.LENGTH_LONG)
														.show();
											} else {
												Dialog downloadDialog = showDownloadDialog(
														activity, game.getTitle(),
														game.getAppId(),
														game.getFileName(),
														game.getDownloadUrl(),
														Long.valueOf(game
																.getFileSize()),
														file);
												downloadDialog.show();
											}
										} else {
											Toast.makeText(
													activity,
													ResourceUtil
															.getStringRes(
																	activity,
																	"dk_payment_error_2003"),
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						});
						// The show events are recorded only when a network is available. Ids are
						// joined with trailing commas and the last comma is cut: games a, b, c
						// give "a,b,c", and the map gets keys game0, game1 and game2. The list is
						// non-empty on this branch, so the substring end is never negative.
						if (NetworkUtil.isNetworkAvailable()) {
							StringBuffer appids = new StringBuffer();
							int gameCount = recommendGames.size();
							Map anniuparams = new HashMap();
							for (int i = 0; i < gameCount; i++) {
								appids.append(recommendGames.get(i).getAppId())
										.append(",");
								anniuparams.put("game" + i, recommendGames
										.get(i).getAppId());
							}
							String ids = appids.toString();
							ids = ids.substring(0, ids.length() - 1);
							StatisticsManager.getInstance().recordEvent(
									"statistics_recommend_game_show",
									ids, "", 2);

							StatisticsManager
									.getInstance()
									.recordEvent(
											activity,
											"td_exit_games_show",
											"exit_pointer_recommend_click",
											anniuparams);
						}
					}
				} else if (1 == displayType) {
					// A null pointer game hides all three areas. Otherwise only the pointer area
					// is shown, and its content is rebuilt from scratch with removeAllViews and
					// the layout chosen by style.
					PointerGame pointerGame = recommend.getPointerGame();
					if (pointerGame == null) {
						gameList.setVisibility(View.GONE);
						gamesScrollView.setVisibility(View.GONE);
						pointerLayout.setVisibility(View.GONE);
					} else {
						gameList.setVisibility(View.GONE);
						gamesScrollView.setVisibility(View.GONE);
						pointerLayout.setVisibility(View.VISIBLE);
						StatisticsManager.getInstance().recordEvent(
								"statistics_single_pointer_game_show",
								pointerGame.getAppId(), "", 2);
						Map anniuparams = new HashMap();
						anniuparams.put("game", pointerGame.getAppId());
						StatisticsManager
								.getInstance()
								.recordEvent(
										activity,
										"td_exit_point_game_show",
										"dialog_pointer_game_show",
										anniuparams);
						int style = pointerGame.getStyle();
						pointerLayout.removeAllViews();
						RelativeLayout pointerContent = null;
						// Style 0 is a horizontal row whose icon view is filled by displayImage
						// and which shows the content text. Style 1 is a 100dp-tall block whose
						// background becomes the downloaded icon bitmap and which shows no content
						// text.
						if (style == 0) {
							pointerContent = (RelativeLayout) inflater.inflate(
									ResourceUtil.getLayoutRes(activity,
											"dk_layout_pointer_game_style_horizontal"),
									null);
							pointerLayout
									.addView(pointerContent, contentLayoutParams);
							ImageView icon = (ImageView) pointerContent
									.findViewById(ResourceUtil.getIdRes(activity,
											"dk_game_icon"));
							if (NetworkUtil.isNetworkAvailable()) {
								ImageLoaderHelper.getInstance().getImageLoader()
										.displayImage(pointerGame.getIconUrl(), icon);
							}
						} else if (1 == style) {
							pointerContent = (RelativeLayout) inflater.inflate(
									ResourceUtil.getLayoutRes(activity,
											"dk_layout_pointer_game_style_vertical"),
									null);
							// contentLayoutParams is one shared object, so its height is changed
							// before addView and the vertical layout is added at 100dp.
							contentLayoutParams.height = ChannelInfoUtil.dpToPx(
									activity, 100.0F);
							pointerLayout
									.addView(pointerContent, contentLayoutParams);
							final RelativeLayout pointerBg = (RelativeLayout) pointerContent
									.findViewById(ResourceUtil.getIdRes(activity,
											"dk_pointer_game_bglayout"));
							if (NetworkUtil.isNetworkAvailable()) {
								ImageLoader imageLoader = ImageLoaderHelper
										.getInstance().getImageLoader();
								// loadImage delivers the bitmap asynchronously to
								// onLoadingComplete, which sets it as the pointer background. With
								// no network or no loader, the layout's own background stays.
								if (imageLoader != null) {
									imageLoader.loadImage(pointerGame.getIconUrl(),
											new SimpleImageLoadingListener() {

												@Override
												public void onLoadingComplete(
														String imageUri, View view,
														Bitmap loadedImage) {
													super.onLoadingComplete(imageUri,
															view, loadedImage);
													BitmapDrawable drawable = new BitmapDrawable(
															loadedImage);
													pointerBg.setBackgroundDrawable(drawable);
												}
											});
								}
							}
						}
						TextView title = (TextView) pointerContent
								.findViewById(ResourceUtil.getIdRes(activity,
										"dk_game_title_txt"));
						TextView content = (TextView) pointerContent
								.findViewById(ResourceUtil.getIdRes(activity,
										"dk_game_content_txt"));
						Button download = (Button) pointerContent
								.findViewById(ResourceUtil.getIdRes(activity,
										"dk_btn_download_game"));
						download.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Follows the same install-or-download decision as the grid click,
								// but uses the fields of the captured pointerGame, read at click
								// time.
								String fileName = pointerGame.getFileName();
								String downloadUrl = pointerGame.getDownloadUrl();
								String fileSize = pointerGame.getFileSize();
								String appId = pointerGame.getAppId();
								StatisticsManager.getInstance().recordEvent(
										"agame_pv", pointerGame.getAppId(), "",
										2);
								StatisticsManager.getInstance().recordClick(
										activity, "10003",
										pointerGame.getAppId());
								Map anniuparams = new HashMap();
								anniuparams.put("game", pointerGame.getAppId());
								StatisticsManager
										.getInstance()
										.recordEvent(
												activity,
												"td_exit_point_agame_click",
												"dialog_pointer_game_click",
												anniuparams);
								if (AppHelper.isAppInstalled(activity,
										pointerGame.getPackageName(),
										pointerGame.getVersion())) {
									// 已安装
									Toast.makeText(
											activity,
											ResourceUtil.getStringRes(activity,
													"dk_txt_game_installed"),
											Toast.LENGTH_LONG).show();
								} else {
									File rootDir = activity
											.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
									File file = new File(rootDir, fileName);
									if (file.exists()
											&& file.length() == Long
													.valueOf(fileSize)) {
										// 已存在
										AppHelper.installApk(activity, file);
									} else {
										if (NetworkUtil.isNetworkAvailable()) {
											long downloadId = PreferenceStore
													.getInstance(activity)
													.getLong(pointerGame
															.getFileName());
											if (downloadId != 0
													&& 2 == AppHelper
															.getDownloadStatus(
																	activity,
																	downloadId)) {
												Toast.makeText(
														activity,
														ResourceUtil
																.getStringRes(
																		activity,
																		"dk_txt_download_running"),
														Toast.LENGTH_LONG)
														.show();
												return;
											} else {
												// 显示下载dialog
												Dialog downloadDialog = showDownloadDialog(
														activity,
														pointerGame.getTitle(),
														appId,
														fileName,
														downloadUrl,
														Long.valueOf(pointerGame
																.getFileSize()),
														file);
												downloadDialog.show();
											}
										} else {
											Toast.makeText(
													activity,
													ResourceUtil
															.getStringRes(
																	activity,
																	"dk_payment_error_2003"),
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						});

						// The title is set for both styles; the content text is set only for style
						// 0.
						title.setText(pointerGame.getTitle());
						if (style == 0) {
							content.setText(pointerGame.getContent());
						}
					}
				}
			} else {
				gameList.setVisibility(View.GONE);
				gamesScrollView.setVisibility(View.GONE);
				pointerLayout.setVisibility(View.GONE);
			}
		} else {
			gameList.setVisibility(View.GONE);
			gamesScrollView.setVisibility(View.GONE);
			pointerLayout.setVisibility(View.GONE);
		}
		return dlg;
	}

	/**
	 * Confirmation shown before a download. The path line is "/sdcard/" plus the file name, and
	 * the size line is AppHelper.formatSize(fileSize) followed by "M"; both are display text only.
	 * Start checks ClickGuard and the network, records statistics, passes fileName, title and
	 * downloadUrl to AppHelper.downloadGame and then dismisses; close only dismisses.
	 */
	public static Dialog showDownloadDialog(final Context context,
			final String title, final String appId, final String fileName,
			final String downloadUrl, long fileSize, final File file) {
		final Dialog downloadDialog = createDownloadDialog(context);
		Button closeButton = (Button) downloadDialog.findViewById(ResourceUtil
				.getIdRes(context, "btnClose"));
		Button startButton = (Button) downloadDialog.findViewById(ResourceUtil
				.getIdRes(context, "btnStartDownload"));

		TextView gameNameText = (TextView) downloadDialog
				.findViewById(ResourceUtil.getIdRes(context, "txtGameName"));
		TextView gamePathText = (TextView) downloadDialog
				.findViewById(ResourceUtil.getIdRes(context, "txtGamePath"));
		TextView gameSizeText = (TextView) downloadDialog
				.findViewById(ResourceUtil.getIdRes(context, "txtGameSize"));

		gameNameText.setText(title);
		StringBuffer gamePath = new StringBuffer();
		gamePath.append("/sdcard/").append(fileName);
		gamePathText.setText(gamePath.toString());

		StringBuffer gameSize = new StringBuffer();
		gameSize.append(AppHelper.formatSize(fileSize)).append("M");
		gameSizeText.setText(gameSize.toString());

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
			}
		});

		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickGuard.getInstance().isRapidClick()) {
					if (NetworkUtil.isNetworkAvailable()) {
						Toast.makeText(
								context,
								ResourceUtil.getStringRes(context,
										"dk_btn_start_download"),
								Toast.LENGTH_LONG).show();
						StatisticsManager.getInstance().recordEvent(
								"statistics_single_game_download",
								appId, "", 2);
						StatisticsManager.getInstance().recordClick(context,
								"10004", appId);
						Map anniuparams = new HashMap();
						anniuparams.put("game", appId);
						StatisticsManager.getInstance().recordEvent(context,
								"td_exit_agame_download",
								"dialog_game_download",
								anniuparams);
						AppHelper.downloadGame(context, fileName, title,
								downloadUrl);
						downloadDialog.dismiss();
					} else {
						Toast.makeText(
								context,
								ResourceUtil.getStringRes(context,
										"dk_payment_error_2003"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		return downloadDialog;
	}

	/**
	 * Same window setup as createDialog, but with the download layout as content.
	 */
	private static Dialog createDownloadDialog(Context context) {
		Dialog dlg = new Dialog(context, ResourceUtil.getStyleRes(context,
				"dk_dialog_style"));
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(ResourceUtil.getLayoutRes(context,
				"dk_layout_download_dialog"));
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dlg.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return dlg;
	}

	/**
	 * Base for the quit dialog: dk_dialog_style theme, no title bar, a fully transparent window
	 * background so only the layout's own shape shows, and vertical centering.
	 * requestWindowFeature must come before setContentView, because Android rejects feature
	 * requests once content has been added.
	 */
	private static Dialog createDialog(Context context) {
		Dialog dlg = new Dialog(context, ResourceUtil.getStyleRes(context,
				"dk_dialog_style"));
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(ResourceUtil.getLayoutRes(context,
				"dk_layout_dialog"));
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dlg.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		return dlg;
	}

	/**
	 * Wraps any content layout in the shared competition frame, which supplies the title row and
	 * the close icon. layoutId is inflated and appended to the frame's dk_dialog_content container
	 * at full width and wrap-content height. The close icon only dismisses; showRankDialog
	 * replaces that listener.
	 */
	private static Dialog createCompetitionDialog(final Context context,
			int layoutId) {
		Dialog dlg = new Dialog(context, ResourceUtil.getStyleRes(context,
				"dk_dialog_style"));
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(ResourceUtil.getLayoutRes(context,
				"dk_layout_dialog_competiton"));
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dlg.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout layout = (LinearLayout) dlg
				.findViewById(ResourceUtil.getIdRes(context, "dk_dialog_content"));
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		// Inflating with a null root returns a view with no parent and no layout params, so the
		// params are supplied in addView.
		LinearLayout contentLayout = (LinearLayout) layoutInflater.inflate(
				layoutId, null);
		ViewGroup parent = (ViewGroup) contentLayout.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		layout.addView(contentLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ImageView close = (ImageView) dlg.findViewById(ResourceUtil
				.getIdRes(context, "dk_dialog_close"));
		final Dialog dialog = dlg;
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dlg;
	}

	/**
	 * Acts as the click listener for the award confirm button and as the HttpCallback for the
	 * upload it starts. It holds only the views and award id passed in, so one instance serves one
	 * dialog.
	 */
	static class AwardMobileHandler implements OnClickListener, HttpCallback {
		private Context con;
		private LinearLayout loading;
		private int awardId;
		private DKPhoneEditText mEditText;
		private Dialog dialog;

		public AwardMobileHandler(Context context, Dialog d,
				LinearLayout loading, int awardId, DKPhoneEditText mEditText) {
			con = context;
			this.dialog = d;
			this.loading = loading;
			this.awardId = awardId;
			this.mEditText = mEditText;
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.getInstance().isRapidClick()) {
				// The last stored user supplies the user and session ids for the request;
				// getLastUser() must return a user here.
				UserInfo mUserInfo = UserDaoHolder.getInstance(con).getDao()
						.getLastUser();
				String mobile = mEditText.getText().toString();
				// Empty input gets the please-input toast. Any other input must be exactly 11
				// characters and start with "1", so a 10-character entry, or one starting with
				// "2", gets the wrong-number toast. No request is sent in either case.
				if (mobile == null || "".equals(mobile)) {
					Toast.makeText(
							con,
							ResourceUtil.getStringRes(con,
									"dk_please_input_phone_num_1"),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (mobile.length() != 11 || !mobile.startsWith("1")) {
					Toast.makeText(
							con,
							ResourceUtil.getStringRes(con, "dk_phone_edit_wrong"),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (NetworkUtil.isNetworkAvailable()) {
						// The loading layout is shown before posting and hidden in onSuccess or
						// onFailure; this handler itself is passed as the callback.
						loading.setVisibility(View.VISIBLE);
						String request = RequestBuilder.getInstance()
								.build(18, "userid", mUserInfo.getUserId(),
										"sessionid", mUserInfo.getSessionId(), "awardid", awardId, "mobile", mobile);
						HttpClient.getInstance().post(
								"http://gamesdk.vendor.example/standalone/ackAward",
								18, request, this);
					} else {
						Toast.makeText(
								con,
								ResourceUtil.getStringRes(con,
										"dk_payment_yeepay_net_error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onProgress(long current, long total, int requestId) {

		}

		@Override
		public void onSuccess(int requestType, BaseResponse response, int requestId) {
			// Only response code 0 counts as success: it stores flagAward = 2, shows a toast and
			// closes the dialog. Any other code hides the loading layout and leaves the dialog
			// open without a message.
			loading.setVisibility(View.GONE);
			if (response.getCode() == 0) {
				PreferenceStore pre = PreferenceStore.getInstance(con);
				pre.putInt("flagAward", 2);
				Toast.makeText(
						con,
						ResourceUtil.getStringRes(con,
								"dk_upload_award_mobile_success"),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}

		@Override
		public void onError(HttpError error, int requestId) {

		}

		@Override
		public void onFailure(int requestType, int requestId, int code, String message) {
			// Code 1004 shows a long toast and asks for a restart through the controller's restart
			// callback, if one is registered. Any other failure code gets the generic
			// upload-failure toast.
			loading.setVisibility(View.GONE);
			// 1004: session expired
			if (1004 == code) {
				Toast.makeText(con,
						ResourceUtil.getStringRes(con, "dk_session_invalid"),
						Toast.LENGTH_LONG).show();
				DKRestartGameCallback callback = DKPlatformController
						.getInstance().getRestartGameCallback();
				if (callback != null) {
					callback.onRestartGame();
				}
			} else {
				Toast.makeText(con,
						ResourceUtil.getStringRes(con, "dk_upload_award_mobile_failure"),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * One instance is attached to each of the two nickname buttons. onClick tells them apart by
	 * comparing the clicked view's id with the ids resolved by name, so a view with neither id
	 * does nothing.
	 */
	static class NicknameHandler implements OnClickListener, HttpCallback {
		private Context con;
		private UserInfo mUserInfo;
		private DKCompetitionItem item;
		private Dialog dialog;
		private TextView txtStatus;
		private EditText editNickName;
		private LinearLayout loading;

		public NicknameHandler(Context con, UserInfo mUserInfo,
				DKCompetitionItem item, Dialog dialog, TextView txtStatus,
				EditText editNickName, LinearLayout loading) {
			this.con = con;
			this.mUserInfo = mUserInfo;
			this.item = item;
			this.dialog = dialog;
			this.txtStatus = txtStatus;
			this.editNickName = editNickName;
			this.loading = loading;
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.getInstance().isRapidClick()) {
				int id = v.getId();
				int leftId = ResourceUtil.getIdRes(con, "dk_dialog_btn_left");
				int rightId = ResourceUtil.getIdRes(con, "dk_dialog_btn_right");
				if (leftId == id) {
					// Empty input shows the null-error toast, and a single character shows the
					// edit hint. With the 12-character input filter, only 2 to 12 characters reach
					// the server.
					String nickname = editNickName.getText().toString();
					if (nickname == null || "".equals(nickname)) {
						Toast.makeText(
								con,
								ResourceUtil.getStringRes(con,
										"dk_dialog_complete_nickname_error_null"),
								Toast.LENGTH_LONG).show();
						return;
					} else if (nickname.length() < 2) {
						Toast.makeText(
								con,
								ResourceUtil.getStringRes(con,
										"dk_nick_name_edit_hint"),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (NetworkUtil.isNetworkAvailable()) {
							// A status message left over from an earlier failed attempt is hidden
							// before the new request goes out.
							if (txtStatus.getVisibility() == View.VISIBLE) {
								txtStatus.setVisibility(View.GONE);
							}
							loading.setVisibility(View.VISIBLE);
							String request = RequestBuilder
									.getInstance()
									.build(11,
											"userid", mUserInfo.getUserId(),
											"sessionid", mUserInfo.getSessionId(), "nickname", nickname);
							HttpClient.getInstance()
									.post("http://gamesdk.vendor.example/standalone/changeNickname",
											11, request, this);
						} else {
							Toast.makeText(
									con,
									ResourceUtil.getStringRes(con,
											"dk_payment_yeepay_net_error"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (rightId == id) {
					dialog.dismiss();
				}
			}

		}

		@Override
		public void onProgress(long current, long total, int requestId) {

		}

		@Override
		public void onSuccess(int requestType, BaseResponse response, int requestId) {
			loading.setVisibility(View.GONE);
			if (response.getCode() == 0) {
				// The nickname is re-read from the field when the response arrives, set on the
				// passed UserInfo and saved before the rank screen opens. FLAG_ACTIVITY_NEW_TASK
				// is needed because con may be a non-Activity context.
				mUserInfo.setNickName(editNickName.getText().toString());
				UserDaoHolder.getInstance(con).getDao().saveUser(mUserInfo);

				Intent in = new Intent(con, DKRankActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("dk_competition_data", item);
				con.startActivity(in);
				dialog.dismiss();
			}
		}

		@Override
		public void onError(HttpError error, int requestId) {

		}

		@Override
		public void onFailure(int requestType, int requestId, int code, String message) {
			// Failure makes the status line visible and hides loading. Each listed code picks a
			// status string: -1 and -99999 share one, and 504, 1000 and 1001 share the network
			// message. Code 1004 shows a toast and triggers the restart callback instead. Any
			// other code returns with the status line visible but its text unchanged.
			txtStatus.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// server error codes mapped to status messages
			switch (code) {
			case -99999:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_99999"));
				break;
			case -10005:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10005"));
				break;
			case -10003:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10003"));
				break;
			case -10002:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10002"));
				break;
			case -10001:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10001"));
				break;
			case 504:
			case 1000:
			case 1001:
				txtStatus.setText(ResourceUtil.getStringRes(con,
						"dk_user_requesterror_net_dead"));
				break;
			case 1004:
				Toast.makeText(con,
						ResourceUtil.getStringRes(con, "dk_session_invalid"),
						Toast.LENGTH_LONG).show();
				DKRestartGameCallback callback = DKPlatformController
						.getInstance().getRestartGameCallback();
				if (callback != null) {
					callback.onRestartGame();
				}
				break;
			case -1:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_99999"));
				break;
			default:
				return;
			}
		}
	}

	/**
	 * Ranking-flow counterpart of NicknameHandler, with the same validation and failure mapping.
	 * It differs in three ways: the user comes from AccountServiceProvider, cancel also fires the
	 * close-rank callback, and success opens DKCPSelfRankActivity with the rank data.
	 */
	static class NicknameRankHandler implements OnClickListener, HttpCallback {
		private Context con;
		private UserInfo mUserInfo;
		private DKCompetitionItem item;
		private Dialog dialog;
		private TextView txtStatus;
		private EditText editNickName;
		private LinearLayout loading;

		/**
		 * Rank data is passed untouched into the activity's extras. An ArrayList goes through the
		 * Serializable overload of putExtra, so its items are serialized along with it when the
		 * Intent is delivered.
		 */
		private ArrayList<NonchessMyRankItem> myRanks;
		private int rankUserIndex;
		private ArrayList<NonchessMyRankItem> ranks;

		public NicknameRankHandler(Context con, DKCompetitionItem item,
				ArrayList<NonchessMyRankItem> myRanks, int rankUserIndex,
				ArrayList<NonchessMyRankItem> ranks, Dialog dialog,
				TextView txtStatus, EditText editNickName, LinearLayout loading) {
			this.con = con;
			this.item = item;
			this.myRanks = myRanks;
			this.rankUserIndex = rankUserIndex;
			this.ranks = ranks;
			this.dialog = dialog;
			this.txtStatus = txtStatus;
			this.editNickName = editNickName;
			this.loading = loading;
			// The account info is read once, at construction; a later change of the current
			// account is not seen by this instance.
			mUserInfo = AccountServiceProvider.getInstance().getAccountInfo();
		}

		@Override
		public void onClick(View v) {
			if (!ClickGuard.getInstance().isRapidClick()) {
				int id = v.getId();
				int leftId = ResourceUtil.getIdRes(con, "dk_dialog_btn_left");
				int rightId = ResourceUtil.getIdRes(con, "dk_dialog_btn_right");
				if (leftId == id) {
					String nickname = editNickName.getText().toString();
					if (nickname == null || "".equals(nickname)) {
						Toast.makeText(
								con,
								ResourceUtil.getStringRes(con,
										"dk_dialog_complete_nickname_error_null"),
								Toast.LENGTH_LONG).show();
						return;
					} else if (nickname.length() < 2) {
						Toast.makeText(
								con,
								ResourceUtil.getStringRes(con,
										"dk_nick_name_edit_hint"),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (NetworkUtil.isNetworkAvailable()) {
							if (txtStatus.getVisibility() == View.VISIBLE) {
								txtStatus.setVisibility(View.GONE);
							}
							loading.setVisibility(View.VISIBLE);
							String request = RequestBuilder
									.getInstance()
									.build(11,
											"userid", mUserInfo.getUserId(),
											"sessionid", mUserInfo.getSessionId(), "nickname", nickname);
							HttpClient.getInstance()
									.post("http://gamesdk.vendor.example/standalone/changeNickname",
											11, request, this);
						} else {
							Toast.makeText(
									con,
									ResourceUtil.getStringRes(con,
											"dk_payment_yeepay_net_error"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (rightId == id) {
					// Cancel both dismisses and reports leaving the rank module, as the close icon
					// in showRankDialog does.
					dialog.dismiss();
					DKPlatformController.getInstance()
							.getCloseRankCallback().onLeaveDKRankModule();
				}
			}

		}

		@Override
		public void onProgress(long current, long total, int requestId) {

		}

		@Override
		public void onSuccess(int requestType, BaseResponse response, int requestId) {
			loading.setVisibility(View.GONE);
			if (response.getCode() == 0) {
				mUserInfo.setNickName(editNickName.getText().toString());
				UserDaoHolder.getInstance(con).getDao().saveUser(mUserInfo);

				// The rank screen receives the competition item, both rank lists and the user's
				// index under the keys below; its reading side must use the same key strings.
				Intent in = new Intent(con, DKCPSelfRankActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("dk_competition_data", item);
				in.putExtra("myranks", myRanks);
				in.putExtra("rank_user_index", rankUserIndex);
				in.putExtra("ranks", ranks);
				con.startActivity(in);
				dialog.dismiss();
			}
		}

		@Override
		public void onError(HttpError error, int requestId) {

		}

		@Override
		public void onFailure(int requestType, int requestId, int code, String message) {
			// Uses the same visibility handling and code-to-message mapping as
			// NicknameHandler.onFailure, including the restart request on 1004.
			txtStatus.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// server error codes mapped to status messages
			switch (code) {
			case -99999:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_99999"));
				break;
			case -10005:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10005"));
				break;
			case -10003:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10003"));
				break;
			case -10002:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10002"));
				break;
			case -10001:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_10001"));
				break;
			case 504:
			case 1000:
			case 1001:
				txtStatus.setText(ResourceUtil.getStringRes(con,
						"dk_user_requesterror_net_dead"));
				break;
			case 1004:
				Toast.makeText(con,
						ResourceUtil.getStringRes(con, "dk_session_invalid"),
						Toast.LENGTH_LONG).show();
				DKRestartGameCallback callback = DKPlatformController
						.getInstance().getRestartGameCallback();
				if (callback != null) {
					callback.onRestartGame();
				}
				break;
			case -1:
				txtStatus
						.setText(ResourceUtil.getStringRes(con,
										"dk_status_complete_nickname_99999"));
				break;
			default:
				return;
			}
		}
	}

}
