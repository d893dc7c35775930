/*
 * Runs a six-slot prize wheel inside a dialog-styled screen. It loads the wheel labels from the
 * server, spins the wheel while a single draw request is in flight, and stops the spin on the slot
 * the server picked. It then either claims the prize, possibly through a phone and
 * verification-code form, or shows a result panel. All server replies come back through onSuccess
 * and onFailure, keyed by an action number: 48 confirm award, 50 send code, 51 load items, 52 draw
 * once, 53 history page, 54 recommendations. Fields such as lotteryId, prizeName,
 * selectedItemSign, phoneNumber and drawHistory carry state from one reply to the next. Result
 * screens either replace the content view through createDialogLayout or open a separate Dialog
 * through createDialog, and showContent and hideContent toggle whichever root is current.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.adapter.RecommendAdapter;
import com.bridetra.platform.single.adapter.RecordAdapter;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.draw.ButtonCountdown;
import com.bridetra.platform.single.draw.DKDrawTurntableView;
import com.bridetra.platform.single.draw.ITurntableCallback;
import com.bridetra.platform.single.draw.TurntableController;
import com.bridetra.platform.single.draw.TurntableState;
import com.bridetra.platform.single.item.ChoiceItem;
import com.bridetra.platform.single.item.GameAttribute;
import com.bridetra.platform.single.item.ItemDetailInfo;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.BindPhoneResponse;
import com.bridetra.platform.single.network.response.DrawHistoryResponse;
import com.bridetra.platform.single.network.response.DrawHistoryResponse.DrawRecord;
import com.bridetra.platform.single.network.response.DrawInitResponse;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.PhoneNumberUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for every request it sends, so all replies come back into onSuccess
 * and onFailure and are told apart only by their action number.
 */
public class DKLotteryDrawActivity extends DKBaseActivity implements ResponseListener {
	private DKDrawTurntableView turntableView;
	/**
	 * Labels of the six wheel slots, in wheel order, taken from the item names in the action 51
	 * reply. The action 52 handler looks up the won item's name here to find the slot index to
	 * stop on.
	 */
	String[] itemIds;
	
	private Button startDrawButton;
	private TextView historyRecordTextView;
	private Dialog resultDialog;
	private Dialog hintDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Copied from the won item's verify flag. A value of 1 is the only one that makes claimPrize
	 * show the phone and code form; any other value confirms the award straight away.
	 */
	int verifyRequired;
	private RelativeLayout dialogLayout;
	/**
	 * Root of the wheel layout. It is set to null once createDialogLayout swaps in a result
	 * layout, and from then on showContent and hideContent act on dialogLayout instead.
	 */
	private View contentView;

	private static final String timePassedIconKey = "dk_draw_icon_timepassed";

	/**
	 * Drives the spin animation. startDraw calls start, the action 52 reply calls stopAt, and a
	 * failed draw request calls reset. Its state callback is where the flow continues after the
	 * wheel stops.
	 */
	com.bridetra.platform.single.draw.TurntableController drawController;

	/**
	 * Mirrors the latest state reported by the controller callback. Nothing in this class reads it
	 * back.
	 */
	int drawStatus = 0;
	/**
	 * Starts at -1 until the action 51 reply supplies an id. That id is then sent with the draw,
	 * history and statistics calls.
	 */
	int lotteryId = -1;
	/**
	 * Total rotation handed to stopAt. It is recomputed on each draw reply as 720 plus sixty
	 * degrees per slot offset.
	 */
	int targetAngle = 360;
	/**
	 * Type of the item being handled, either from the last draw or from a tapped history record.
	 * Type 5 is treated as a losing slot and skips the claim step.
	 */
	int selectedItemType = -1;
	String selectedItemSign = "";
	String prizeName = "";
	/**
	 * Phone number supplied by the server with the draw or history reply. claimPrize sends it when
	 * no verification is needed, and the phone form pre-fills it.
	 */
	String phoneNumber = null;

	boolean destroyed = false;
	/**
	 * Zero-based page index of the history list. A value of 0 means the next action 53 reply
	 * replaces drawHistory. A value above 0 means the reply is appended to the records already
	 * loaded.
	 */
	int historyPage = -1;
	/**
	 * First history reply, which later pages are merged into. Once it is set, the history buttons
	 * open it directly instead of making a new request.
	 */
	DrawHistoryResponse drawHistory;
	RecordAdapter historyAdapter;
	RecommendAdapter recommendAdapter;

	/**
	 * Blocks the close button, the Back key and the auto-close in the dialog dismiss listener
	 * while a spin is running.
	 */
	final FinishGuard finishGuard = new FinishGuard();
	
	/**
	 * Plain text of the last prize detail. The copy button puts it on the clipboard, so each
	 * result screen rebuilds it before that button can be pressed.
	 */
	StringBuilder resultText;
	/**
	 * Picks which screen the next first-page history reply opens. It is set by
	 * requestHistoryWithMode and reset to MODE_RECORD after each use, so a plain requestHistory
	 * call opens the record list.
	 */
	int historyMode = MODE_RECORD;
	public static final int MODE_PLAIN = 0;
	public static final int MODE_RECORD = 1;
	public static final int MODE_LOSE = 2;
	public static final int MODE_WIN = 3;

	/**
	 * Countdown on the get-code button. It is created when the phone form is built and started by
	 * the action 50 reply.
	 */
	private ButtonCountdown verifyTimer;
	private PullToRefreshListView historyListView;
	Handler handler = new Handler();
	/**
	 * Holds the one flag that says whether the screen may close now, and logs every read and write
	 * with a reason string passed by the caller.
	 */
	class FinishGuard{
		private boolean finishAllowed = true;
		private FinishGuard() {
		}
		public boolean isFinishAllowed() {
			Log.d("Config", "get isActivityFinishAllowed = " + finishAllowed);
			return finishAllowed;
		}
		public void setFinishAllowed(boolean allow,String flagString) {
			Log.d("Config", flagString + "\nset isActivityFinishAllowed = " + allow);
			finishAllowed = allow;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the whole screen and sends the first request. Nothing is shown until the item
		// list arrives.
		initView();
	}

	/**
	 * 成员变量初始化
	 */
	private void initView() {
		// Sets a shared flag while this screen exists. onDestroy sets it back to false.
		getSharedPreferences("isShow", Context.MODE_PRIVATE).edit().putBoolean("isView", true).commit();
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		contentView = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "dk_new_draw_dialog"), null,
				false);
		setContentView(contentView);
		// Keeps the wheel hidden until the action 51 reply supplies labels, so an unlabeled wheel
		// never appears.
		hideContent();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		bindButtons();
		initDrawController();
		// The controller is always created just above, so this branch always runs. It binds the
		// view first because requestInitChosenItems leads to setLabels on turntableView.
		if (drawController != null) {
			turntableView = (DKDrawTurntableView) findViewById(ResourceUtil
					.getViewId(this, "dk_draw_turnableview"));
			drawController.bindView(turntableView);
			requestInitChosenItems();
		}
	}

	/**
	 * 两个按钮:开始抽奖,关闭
	 */
	private void bindButtons() {
		startDrawButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_draw_startdraw_btn"));
		Button closeButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_draw_close_btn"));
		startDrawButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkFacade.getInstance().sendRecommendStatistics("lottery_pv", "", "", lotteryId);
				// Disabling the button and then the close guard before startDraw stops a second
				// draw or a close during the spin. onFailure for action 52 undoes both.
				startDrawButton.setEnabled(false);
				finishGuard.setFinishAllowed(false, "动画开始时不允许用户关闭Activity直到出现对话框");
				startDraw();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A close tap during the spin is ignored, not queued.
				if (finishGuard.isFinishAllowed()) {
					closeAll();
				}
			}
		});
		historyRecordTextView = (TextView) findViewById(ResourceUtil.getViewId(
				DKLotteryDrawActivity.this, "dk_draw_historyrecord_tv"));
		historyRecordTextView.getPaint().setFakeBoldText(true);
		historyRecordTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses history that is already loaded. Otherwise it fetches page 0, and because
				// historyMode defaults to MODE_RECORD the reply opens the record list.
				if (drawHistory != null) {
					showRecordDialog(drawHistory);
				} else {
					historyPage = 0;
					requestHistory(historyPage, lotteryId);
				}
			}
		});
	}

	/**
	 * 抽奖的控制
	 */
	private void initDrawController() {
		drawController = new TurntableController();
		// Continues the flow once the wheel reports it has stopped. This is the point where the
		// result of the draw actually gets shown.
		drawController.setCallback(new ITurntableCallback() {
			@Override
			public void onStatusChanged(int oldState, int newState) {
				drawStatus = newState;
				if (newState == TurntableState.DRAWED) {
					// Allows closing again as soon as the spin ends, before any result screen is
					// built.
					finishGuard.setFinishAllowed(true, "抽奖动画结束恢复用户操作");
					// 类型5表示未中奖
					if (selectedItemType == 5) {
						historyPage = 0;
						// A losing slot gets fresh history so the follow-up screen can show the
						// remaining chances. MODE_WIN sends that reply to showMissedDraw.
						requestHistoryWithMode(historyPage, lotteryId, MODE_WIN);
					} else {
						claimPrize();
					}
				}
			}
		});
	}

	/**
	 * Spinning and requesting run at the same time. The wheel keeps turning until the action 52
	 * reply calls stopAt with the target angle.
	 */
	private void startDraw() {
		drawController.start();
		requestDrawOnce();
	}

	/**
	 * Sends the claim with the phone, the item sign and the code, which may be empty. The reply
	 * arrives as action 48 and leads to showPrizeResult or showPrizeInfo.
	 */
	private void requestConfirmAward(final String phoneNumber,
			final String verifyCode, final String itemSign) {
		showLoading("请稍等...");
		String params = ParamEncoder.getInstance().encodeConfirmAward(phoneNumber,
				itemSign, verifyCode);
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotteryConfirmaward",
				48, params, this);
	}

	/**
	 * 发送验证码
	 * 
	 * @param phoneNumber
	 */
	private void requestVerifyCode(final String phoneNumber) {
		showLoading("请稍等...");
		String params = ParamEncoder.getInstance().encodeVerifyCode(phoneNumber);
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotterySendVerifycode",
				50, params, this);
	}

	/**
	 * 初始化6个物品
	 */
	private void requestInitChosenItems() {
		showLoading("请稍等...");
		String params = ParamEncoder.getInstance().encodeInitItems();
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotteryInitChosenItems",
				51, params, this);
	}

	/**
	 * 请求一次抽奖结果
	 */
	private void requestDrawOnce() {
		// Unlike the other requests, this one shows no loading message, since the spinning wheel
		// already shows that work is in progress.
		String params = ParamEncoder.getInstance().encodeDrawOnce(lotteryId);
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotteryDrawOnce",
				52, params, this);
	}

	/**
	 * Stores the mode before sending, because the action 53 handler reads historyMode when the
	 * reply arrives, not when the request is sent.
	 */
	private void requestHistoryWithMode(int pageIndex, int lotteryId, int mode) {
		this.historyMode = mode;
		requestHistory(pageIndex, lotteryId);
	}

	/**
	 * 请求中奖历史记录,每页10条
	 * @param pageIndex
	 * @param lotteryId
	 */
	private void requestHistory(int pageIndex, int lotteryId) {
		showLoading("请稍等...");
		String params = ParamEncoder.getInstance().encodeHistory(pageIndex, 10, lotteryId);
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotteryHistory",
				53, params, this);
	}

	private void requestRecommend() {
		String params = ParamEncoder.getInstance().encodeRecommend();
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.platform.example/standalone/lotteryRecommend",
				54, params, this);
	}

	/**
	 * Picks the claim path from state left by the last draw or by a tapped record. verifyRequired
	 * == 1 opens the phone form. Any other value confirms at once with the stored phone and an
	 * empty code.
	 */
	public void claimPrize() {
		boolean hasPhone, needVerify;
		hasPhone = false;
		needVerify = false;
		if (phoneNumber != null && !phoneNumber.equals("")) {
			hasPhone = true;
		}
		if (verifyRequired == 1) {
			needVerify = true;
		}
		if (needVerify) {
			showVerifyPhoneDialog();
		} else {
			requestConfirmAward(phoneNumber, "", selectedItemSign);
		}
	}

	/**
	 * 设置标题栏:标题、中奖记录按钮和关闭按钮
	 * @param needCreateLayout
	 * @param title
	 * @param showHistory
	 */
	public void bindDialogHeader(boolean needCreateLayout, String title,
			boolean showHistory) {

		// needCreateLayout picks where the header views are looked up: resultDialog when true, the
		// current dialogLayout when false. The matching root must already exist before this is
		// called.
		TextView titleTextView = null;
		TextView historyBtn = null;
		ImageView closeBtn = null;
		if (needCreateLayout) {
			titleTextView = (TextView) resultDialog.findViewById(ResourceUtil
					.getViewId(this, "dkMainHeadTxt"));
			historyBtn = (TextView) resultDialog.findViewById(ResourceUtil
					.getViewId(this, "dk_draw_historyrecord_btn"));
			closeBtn = (ImageView) resultDialog.findViewById(ResourceUtil
					.getViewId(this, "dkMainHeadClose"));
		} else {
			titleTextView = (TextView) dialogLayout.findViewById(ResourceUtil
					.getViewId(this, "dkMainHeadTxt"));
			historyBtn = (TextView) dialogLayout.findViewById(ResourceUtil
					.getViewId(this, "dk_draw_historyrecord_btn"));
			closeBtn = (ImageView) dialogLayout.findViewById(ResourceUtil
					.getViewId(this, "dkMainHeadClose"));
		}
		// A null title keeps whatever text the layout already has.
		if (title != null) {
			titleTextView.setText(title);
		}

		if (showHistory) {
			historyBtn.setVisibility(View.VISIBLE);
			historyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (drawHistory != null) {
						showRecordDialog(drawHistory);
					} else {
						historyPage = 0;
						requestHistory(historyPage, lotteryId);
					}
				}
			});
		} else {
			historyBtn.setVisibility(View.GONE);
		}
		// In the dialog form, close only dismisses the dialog and its dismiss listener decides
		// what happens next. In the in-page form, close finishes the activity.
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needCreateLayout) {
					resultDialog.dismiss();
				} else {
					closeAll();
				}
			}
		});
	}

	/**
	 * Builds the losing-result screen. line1 stays empty when no chances remain, and fillViews
	 * then hides that row.
	 */
	public void showMissedDraw(final DrawHistoryResponse history) {
		final StringBuilder line1 = new StringBuilder();
		final StringBuilder line2 = new StringBuilder();
		// hasDrawChances treats a missing list, an empty list, or one all-day entry from 00:01 to
		// 23:59 as having no chances left.
		if (!hasDrawChances(history)) {
			line2.append("请您继续关注百度游戏的其他公告和活动");
		} else {
			// Shows the chance count from the history passed in. The next-time text below reads
			// the first chance from the drawHistory field instead.
			line1.append("剩余抽奖次数:").append(history.getChances().size());
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
			String nextDrawTime = null;
			// Shortens a full start time to hours and minutes, so a clock part of 09:30:00 shows
			// as 09:30. If parsing fails, the raw string is shown as is.
			try {
				nextDrawTime = hourMinuteFormat.format(dateTimeFormat.parse(drawHistory.getChances().get(0).startTime));
			} catch (ParseException e) {
				e.printStackTrace();
				nextDrawTime = drawHistory.getChances().get(0).startTime;
			}
			line2.append("下次抽奖时间\n").append(nextDrawTime);
		}

		// Passing false as the second argument hides the header history button. true swaps in the
		// recommend buttons, so button 1 goes back to the game and button 2 closes.
		showDrawDialog("抽奖详情", false, true, new String[] { "dk_draw_title_iv",
				"dk_draw_title_main_tv", "dk_draw_group_alert",
				"dk_draw_alert_line1_tv", "dk_draw_alert_line2_tv" },
				new DialogCallback() {
					@Override
					public boolean interceptClick(int buttonIndex,
							View clickedView) {
						return false;
					}

					@Override
					public void fillViews(Map<String, View> viewsMap) {
						((ImageView) viewsMap.get("dk_draw_title_iv"))
								.setImageResource(ResourceUtil.getDrawableId(
										DKLotteryDrawActivity.this, "dk_draw_icon_happy"));
						((TextView) viewsMap.get("dk_draw_title_main_tv"))
								.setText("好遗憾,没中奖,继续加油！");
						// An empty line1 means the no-chances branch ran, so only line2 is shown.
						if (line1.toString().equals("")) {
							((TextView) viewsMap.get("dk_draw_alert_line1_tv"))
									.setVisibility(View.GONE);
						} else {
							((TextView) viewsMap.get("dk_draw_alert_line1_tv"))
									.setText(line1.toString());
						}
						((TextView) viewsMap.get("dk_draw_alert_line2_tv"))
								.setText(line2.toString());
					}
				});
	}

	/**
	 * Screen for when the load reply reports zero remaining draws. With chances left, the count
	 * goes in the title and the next start time is split over two lines.
	 */
	public void showNoChances(DrawHistoryResponse history) {
		final StringBuilder titleMsg = new StringBuilder();
		final StringBuilder line1 = new StringBuilder();
		final StringBuilder line2 = new StringBuilder();
		// With no chances left, the title says to come back later and line2 stays empty.
		if (!hasDrawChances(history)) {
			titleMsg.append("木有抽奖机会了,\n过段时间再来吧！");
			line1.append("请您继续关注百度游戏的其他公告和活动");
		} else {
			titleMsg.append("剩余抽奖次数:").append(history.getChances().size());
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
			String nextDrawTime = null;
			try {
				nextDrawTime = hourMinuteFormat.format(dateTimeFormat.parse(drawHistory.getChances().get(0).startTime));
			} catch (ParseException e) {
				e.printStackTrace();
				nextDrawTime = drawHistory.getChances().get(0).startTime;
			}
			line1.append("下次抽奖时间");
			line2.append(nextDrawTime);
		}
		// Unlike showMissedDraw, this passes true as the second argument, so the header history
		// button stays visible here.
		showDrawDialog("抽奖详情", true, true,
				new String[] { "dk_draw_title_iv", "dk_draw_title_main_tv",
						"dk_draw_group_alert", "dk_draw_alert_line1_tv",
						"dk_draw_alert_line2_tv" }, new DialogCallback() {
					@Override
					public void fillViews(Map<String, View> viewsMap) {
						((ImageView) viewsMap.get("dk_draw_title_iv"))
								.setImageResource(ResourceUtil.getDrawableId(
										DKLotteryDrawActivity.this, "dk_draw_icon_smileblink"));
						((TextView) viewsMap.get("dk_draw_title_main_tv"))
								.setText(titleMsg);
						((TextView) viewsMap.get("dk_draw_alert_line1_tv"))
								.setText(line1.toString());
						((TextView) viewsMap.get("dk_draw_alert_line2_tv"))
								.setText(line2.toString());
					}

					@Override
					public boolean interceptClick(int buttonIndex,
							View clickedView) {
						return false;
					}
				});
	}

	/**
	 * The second argument is handed to bindDialogHeader as its showHistory flag, so it controls
	 * only the history button. It does not create a dialog.
	 */
	public void showDrawDialog(String title, boolean createDialog,
			boolean needRecommend, String[] targetViewKeys,
			final DialogCallback callback) {
		// Replaces the whole content view with a fresh result layout. Any views from an earlier
		// screen are therefore gone before the panels below are added.
		RelativeLayout layout = createDialogLayout();
		bindDialogHeader(false, title, createDialog);
		// Callers list the view keys they want. The panel code shows those views and puts them
		// into this map, hides the rest, and fillViews then fills them by key.
		Map<String, View> viewsMap = new HashMap<String, View>();
		for (int i = 0; i < targetViewKeys.length; i++) {
			viewsMap.put(targetViewKeys[i], null);
		}

		LinearLayout mainRemindLayout = (LinearLayout) layout
				.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_draw_container1"));
		// Both panels are attached before the buttons are looked up, and addRecommendList may
		// start the recommendation request as a side effect.
		addResultReminderPanel(mainRemindLayout, viewsMap);
		addRecommendList((LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_draw_container2")));
		LinearLayout container = (LinearLayout) layout
				.findViewById(ResourceUtil.getViewId(this, "btnContainer"));
		// Replaces the default buttons with the recommend pair. The lookups below then find
		// dk_dialog_btn1 and dk_dialog_btn2 inside that new pair.
		if (needRecommend) {
			container.removeAllViews();
			container
					.addView((LinearLayout) LayoutInflater
							.from(this)
							.inflate(
									ResourceUtil
											.getLayoutId(this,
													"dk_draw_pannel_recommendbuttons"),
									null, false));
		}
		Button btn1 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn1"));
		Button btn2 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn2"));
		viewsMap.put("dk_dialog_btn1", btn1);
		viewsMap.put("dk_dialog_btn2", btn2);
		// Buttons are added to the map before fillViews, so a callback can relabel them before the
		// default listeners are attached.
		callback.fillViews(viewsMap);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// interceptClick returning true skips the default action, which lets a caller take
				// over either button.
				if (!callback.interceptClick(1, v)) {
					if (needRecommend) {
						returnToGame();
					} else {
						closeAll();
					}
				}
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button 2 has a default action only when the recommend buttons are shown.
				// Otherwise it does nothing unless the callback handles it.
				if (!callback.interceptClick(2, v) && needRecommend) {
					closeAll();
				}
			}
		});
	}

	/**
	 * 以Dialog的形式显示抽奖结果
	 * @param title
	 * @param createDialog
	 * @param needRecommend
	 * @param targetViewKeys
	 * @param callback
	 */
	public void showDrawDialogInDialog(String title, boolean createDialog,
			boolean needRecommend, String[] targetViewKeys,
			final DialogCallback callback) {
		// Opens a separate Dialog over the activity instead of swapping the content view. Any
		// result dialog already showing is dismissed first, without its listener.
		createDialog();
		// Here the second argument again only sets the history button's visibility, because it is
		// passed as showHistory.
		bindDialogHeader(true, title, createDialog);
		Map<String, View> viewsMap = new HashMap<String, View>();
		for (int i = 0; i < targetViewKeys.length; i++) {
			viewsMap.put(targetViewKeys[i], null);
		}
		addResultReminderPanel((LinearLayout) resultDialog
				.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_draw_container1")), viewsMap);
		addRecommendList((LinearLayout) resultDialog.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_draw_container2")));
		LinearLayout container = (LinearLayout)resultDialog.findViewById(ResourceUtil.getViewId(this,"btnContainer"));
		if (needRecommend) {
			container.removeAllViews();
			container.addView((LinearLayout) LayoutInflater
					.from(this)
					.inflate(
							ResourceUtil.getLayoutId(this,"dk_draw_pannel_recommendbuttons"),
							null, false));
		}
		Button btn1 = (Button) resultDialog.findViewById(ResourceUtil.getViewId(this,"dk_dialog_btn1"));
		Button btn2 = (Button) resultDialog.findViewById(ResourceUtil.getViewId(this,"dk_dialog_btn2"));
		viewsMap.put("dk_dialog_btn1", btn1);
		viewsMap.put("dk_dialog_btn2", btn2);
		callback.fillViews(viewsMap);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!callback.interceptClick(1, v)) {
					if (needRecommend) {
						returnToGame();
					} else {
						// In dialog form, button 1 dismisses only the dialog. The dismiss listener
						// from createDialog then either shows the content again or closes the
						// activity.
						resultDialog.dismiss();
					}
				}
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!callback.interceptClick(2, v) && needRecommend) {
					resultDialog.dismiss();
				}
			}
		});
		resultDialog.show();
		// Hides the wheel behind the dialog. Dismissing the dialog restores it through the
		// listener set in createDialog.
		hideContent();
	}

	/**
	 * 中奖记录,以Dialog的形式显示
	 * @param history
	 */
	public void showRecordDialog(final DrawHistoryResponse history) {
		// An empty history gets a short message panel. Otherwise a paged list is built, with taps
		// on entries either opening a claim or showing prize details.
		if (history.getTotalCount() == 0) {
			showDrawDialogInDialog(
					"中奖记录",
					false,
					true,
					new String[] { "dk_draw_title_iv", "dk_draw_title_main_tv" },
					new DialogCallback() {
						@Override
						public void fillViews(Map<String, View> viewsMap) {
							((ImageView) viewsMap.get("dk_draw_title_iv"))
									.setImageResource(ResourceUtil
											.getDrawableId(DKLotteryDrawActivity.this,
													"dk_draw_icon_happy"));
							((TextView) viewsMap.get("dk_draw_title_main_tv"))
									.setText("木有中过奖，加油哦！");
						}

						@Override
						public boolean interceptClick(int buttonIndex,
								View clickedView) {
							return false;
						}

					});
		} else {
			createDialog();
			// Replaces the listener from createDialog, so dismissing the record list always shows
			// the content again and never closes the activity.
			resultDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showContent();
				}
			});

			bindDialogHeader(true, "中奖记录", false);
			resultDialog.findViewById(ResourceUtil.getViewId(this, "dk_dialog_draw_container1"))
					.setVisibility(View.GONE);
			LinearLayout recordContainer = (LinearLayout) resultDialog.findViewById(ResourceUtil
					.getViewId(this, "dk_dialog_draw_container2"));

			// The footer wrap is hidden in landscape and shown in portrait.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				resultDialog.findViewById(ResourceUtil.getViewId(this, "dk_dialog_draw_foot_wrap"))
						.setVisibility(View.GONE);
			} else {
				resultDialog.findViewById(ResourceUtil.getViewId(this, "dk_dialog_draw_foot_wrap"))
						.setVisibility(View.VISIBLE);
			}
			resultDialog.findViewById(ResourceUtil.getViewId(this, "btnContainer")).setVisibility(
					View.GONE);

			TextView countTV = new TextView(this);
			countTV.setText("共" + history.getTotalCount() + "条记录");
			countTV.setGravity(Gravity.CENTER);
			countTV.setPadding(0, 25, 0, 15);
			recordContainer.addView(countTV);

			historyAdapter = new RecordAdapter(this, history.getRecords());
			historyListView = (PullToRefreshListView) LayoutInflater.from(this)
					.inflate(ResourceUtil.getLayoutId(this, "dk_draw_pannel_listview"), null, false);
			recordContainer.addView(historyListView);
			historyListView.setAdapter(historyAdapter);
			// Turns load-more off when the first page already holds every record, for example 3
			// records with a total of 3.
			if (history.getRecords().size() == history.getTotalCount()) {
				historyListView.setAllLoaded();
			}
			historyAdapter.setItemListener(new RecordAdapter.ItemListener() {
				@Override
				public void onItemAction(int position, final ItemDetailInfo item) {
					// A type 5 entry reopens the losing screen instead of a claim.
					if (item.getType() == 5) {
						showMissedDraw(history);
						return;
					}
					// Status 0 loads the record into the same fields a draw would set and runs
					// claimPrize. Status 1 shows the stored prize, as a game panel when extra data
					// exists. Other statuses do nothing.
					switch (item.getStatus()) {
					case 0:
						prizeName = item.getName();
						selectedItemType = item.getType();
						selectedItemSign = item.getSign();
						verifyRequired = item.getVerifyFlag();
						phoneNumber = history.getPhone();
						claimPrize();
						break;
					case 1:
						if (item.getAttribute().getExtra() != null) {
							showPrizeResult(item.getAttribute());
						} else {
							showPrizeInfo(item.getAttribute());
						}
						break;
					}
				}
			});

			// 加载更多监听
			historyListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// Asks for the next page only while fewer records are loaded than the total.
					// The action 53 handler appends that page because historyPage is now above 0.
					if (drawHistory.getTotalCount() > drawHistory.getRecords().size()) {
						requestHistory(++historyPage, lotteryId);
					}
				}
			});

			resultDialog.show();
			hideContent();
		}
	}

	/**
	 * 此处是绑定手机号
	 */
	public void showVerifyPhoneDialog() {
		// Replaces the content with the claim form: a prize heading, a phone field, a code field
		// with a get-code button, and close and submit buttons.
		RelativeLayout layout = createDialogLayout();
		bindDialogHeader(false, "抽奖详情", false);
		Map<String, View> viewsMap = new HashMap<String, View>();
		viewsMap.put("dk_draw_title_iv", null);
		viewsMap.put("dk_draw_title_main_tv", null);

		LinearLayout mainRemindLayout = (LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_draw_container1"));
		LinearLayout remindePanel = addResultReminderPanel(
				mainRemindLayout, viewsMap);
		// Adds 65 px of top padding to the reminder panel in landscape, on top of the padding the
		// layout already sets.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			remindePanel.setPadding(remindePanel.getPaddingLeft(),
					remindePanel.getPaddingTop() + 65,
					remindePanel.getPaddingRight(),
					remindePanel.getPaddingBottom());
		}
		((ImageView) viewsMap.get("dk_draw_title_iv")).setImageResource(ResourceUtil.getDrawableId(
				this, "dk_draw_icon_pleased"));
		((TextView) viewsMap.get("dk_draw_title_main_tv"))
				.setText(String.format("手气真赞,获得%s", prizeName));

		LinearLayout inputPhoneLayout = (LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_draw_container2"));
		// The header is stored as the container's tag, so removeListHeader can find it later.
		addListHeader(inputPhoneLayout, true, "输入手机号、验证码去领取");
		LinearLayout verifybody = addVerifyInputPanel(
				(LinearLayout) layout.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_draw_container2")), null);
		LinearLayout container = (LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "btnContainer"));
		container.removeAllViews();
		final EditText phoneInput = (EditText) verifybody.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_et_phone"));
		final EditText verifyInput = (EditText) verifybody.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_et_verifycode"));
		// Pre-fills the phone from the draw or history reply. An empty string still clears the
		// field.
		if (phoneNumber != null) {
			phoneInput.setText(phoneNumber);
		}
		Button verifyBtn = (Button) verifybody.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn_getverify"));
		verifyTimer = new ButtonCountdown(this).setButton(verifyBtn).setHandler(handler);
		// Clears the countdown's static running flag each time the form is rebuilt. The action 50
		// reply sets it again just before posting the timer.
		ButtonCountdown.running = false;
		verifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ClickGuard drops rapid repeat taps, so one burst of taps sends at most one code
				// request.
				if (ClickGuard.getInstance().isRapidClick()) {
					return;
				}
				if (checkPhone(phoneInput)) {
					requestVerifyCode(phoneInput.getText().toString());
				}
			}
		});

		TextView phoneDrawTypeTipTV = (TextView) verifybody
				.findViewById(ResourceUtil.getViewId(this, "dk_dialog_tv_drawtype_tip"));
		phoneDrawTypeTipTV.setVisibility(View.GONE);
		final ImageView clearText = (ImageView) verifybody.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_cleartext_iv"));
		clearText.setVisibility(View.GONE);
		clearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});
		// Shows the clear icon only while the phone field has text.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					clearText.setVisibility(View.VISIBLE);
				} else {
					clearText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Button btn1 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn1"));
		Button btn2 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn2"));
		// Button 1 closes the activity, while button 2 submits the form.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAll();
			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks must pass. checkPhone runs first, so with a bad phone the code field
				// is not checked and only the phone error is shown.
				if (checkPhone(phoneInput) && checkVerifyCode(verifyInput)) {
					requestConfirmAward(phoneInput.getText().toString(),
							verifyInput.getText().toString(), selectedItemSign);
				}
			}
		});
	}

	/**
	 * Turns prize extra data into a game download screen. JSON text stored in extra is parsed into
	 * RecommendGameData once and written back to the attribute, so a later call skips parsing.
	 */
	public void showPrizeResult(GameAttribute attribute) {
		// Extra data that fails to parse as JSON falls back to the plain detail screen.
		if (attribute.getExtra() instanceof String) {
			try {
				JSONObject json = new JSONObject((String) attribute.getExtra());
				RecommendGameData gameData = new RecommendGameData();
				gameData.setGameId(json.optString("game_id"));
				gameData.setGameName(json.optString("game_name"));
				gameData.setIconUrl(json.optString("game_icon_url"));
				gameData.setDownloadUrl(json.optString("game_download_url"));
				gameData.setApkName(json.optString("apk_name"));
				gameData.setApkSize(json.optString("apk_size"));
				gameData.setPackageName(json.optString("packagename"));
				gameData.setVersionCode(json.optInt("vercode"));
				gameData.setDownloadCount(json.optString("downloaded"));
				gameData.setHdownFlag(json.optInt("hdown_flag"));
				gameData.setHdownApkName(json.optString("hdown_apkname"));
				gameData.setDownloadDesc(json.optString("dldesc"));
				attribute.setExtra(gameData);
			} catch (JSONException e) {
				e.printStackTrace();
				showPrizeInfo(attribute);
				return;
			}
		}
		// Any extra that is neither a parseable string nor RecommendGameData also gets the plain
		// detail screen.
		if (attribute.getExtra() instanceof RecommendGameData) {
			RecommendGameData game = (RecommendGameData) attribute.getExtra();
			// Decides whether to offer the download panel, checking both the package name and the
			// version code.
			boolean installed = DateUtils.isPackageInstalled(
					this, game.getPackageName(),
					game.getVersionCode());
			RelativeLayout layout = createDialogLayout();
			bindDialogHeader(false, "抽奖详情", false);
			Map<String, View> viewsMap = new HashMap<String, View>();
			viewsMap.put("dk_draw_title_iv", null);
			viewsMap.put("dk_draw_title_main_tv", null);
			viewsMap.put("dk_draw_group_alert", null);
			viewsMap.put("dk_draw_alert_line1_tv", null);
			addResultReminderPanel((LinearLayout) layout.findViewById(ResourceUtil
					.getViewId(this, "dk_dialog_draw_container1")), viewsMap);
			((ImageView) viewsMap.get("dk_draw_title_iv")).setImageResource(ResourceUtil.getDrawableId(
					this, "dk_draw_icon_pleased"));
			String titleMsg = String.format("好赞！获得由'%s'提供的%s", game.getGameName(),
					prizeName);
			((TextView) viewsMap.get("dk_draw_title_main_tv")).setText(titleMsg);
			// Builds the copy text from the description, or from value 1 when there is no
			// description. Values 2 to 5 follow, one per line, stopping at the first null. For
			// example, a description "D" with value 2 "A" and value 3 null gives "D\nA".
			resultText = new StringBuilder();
			for (int i = 1; i <= 5; i++) {
				if (i == 1) {
					String content = null;
					if (attribute.getDescription() != null && !attribute.getDescription().equals("")) {
						content = attribute.getDescription();
						resultText.append(content);
					} else {
						content = attribute.getValue(i);
						if (content != null) {
							resultText.append("\n").append(content);
						} else {
							break;
						}
					}
				} else {
					String content = null;
					content = attribute.getValue(i);
					if (content != null) {
						resultText.append("\n").append(content);
					} else {
						break;
					}
				}
			}

			((TextView) viewsMap.get("dk_draw_alert_line1_tv"))
					.setText(resultText.toString());
			// The download panel appears only when the game is not installed. The recommend list
			// below is added either way.
			if (!installed) {
				LinearLayout linearLayout = (LinearLayout) layout
						.findViewById(ResourceUtil.getViewId(this,
								"dk_dialog_draw_container2"));
				LinearLayout panel = addGameSoloPanel(linearLayout, null);
				// In portrait the panel title is hidden. In landscape it carries a line telling
				// the user to download the game.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					panel.findViewById(ResourceUtil.getViewId(this, "dk_draw_title_tv"))
							.setVisibility(View.GONE);
				} else {
					((TextView) panel.findViewById(ResourceUtil.getViewId(
							this, "dk_draw_title_tv")))
							.setText(String.format("下载《%s》,及时享用奖品吧！",
									game.getGameName()));
				}
				ImageView iconIV = (ImageView) panel
						.findViewById(ResourceUtil.getViewId(this,
								"dk_draw_icon_iv"));
				// The icon is loaded only when the network is up and the loader exists. Otherwise
				// the view keeps its layout default.
				if (NetworkUtils.isNetworkAvailable()) {
					ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
					if (imageLoader != null) {
						imageLoader.displayImage(game.getIconUrl(), iconIV);
					}
				}
				((TextView) panel.findViewById(ResourceUtil.getViewId(
						this, "dk_draw_name_tv"))).setText(game.getGameName());
				StringBuilder descBuilder = new StringBuilder();
				try {
					// Counts are shown in units of 10,000 (万) or 100,000,000 (亿). For example,
					// 25000 gives "2万次下载", and 250000000 gives "2亿次下载".
					int dlTimes = Integer.parseInt(game.getDownloadCount());
					int wan = dlTimes / 10000;
					int yi = wan / 10000;
					if (yi > 0) {
						descBuilder.append(yi).append("亿次下载");
					} else if (wan > 0) {
						descBuilder.append(wan).append("万次下载");
					} else if (dlTimes > 1000) {
						descBuilder.append(dlTimes).append("次下载");
					} else {
						// Counts of 1000 or less are replaced with a random number, which is
						// stored back on the game data. Counts from 1001 to 9999 are shown
						// exactly.
						int time = DateUtils
								.randomDownloadCount();
						game.setDownloadCount(String.valueOf(time));
						descBuilder.append(time).append("次下载");
					}
				} catch (NumberFormatException e) {
					// A count that is not a number is shown as the raw text.
					descBuilder.append(game.getDownloadCount());
				}
				((TextView) panel.findViewById(ResourceUtil.getViewId(
						this, "dk_draw_des_tv"))).setText(descBuilder
						.toString());
				panel.findViewById(
						ResourceUtil.getViewId(this, "dk_draw_download_btn"))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ClickGuard.getInstance().isRapidClick()) {
									return;
								}
								// Uses the same rapid-click guard as the other buttons before
								// starting the download of the won game.
								ExitDialogHelper
										.downloadGameWithContext(game, true, DKLotteryDrawActivity.this);
							}
						});
			}
			addRecommendList((LinearLayout) layout
					.findViewById(ResourceUtil.getViewId(this,
							"dk_dialog_draw_container2")));
			LinearLayout container = (LinearLayout) layout
					.findViewById(ResourceUtil.getViewId(this, "btnContainer"));
			container.removeAllViews();
			container
					.addView((LinearLayout) LayoutInflater
							.from(this)
							.inflate(
									ResourceUtil
											.getLayoutId(this,
													"dk_draw_pannel_recommendbuttons"),
									null, false));
			Button btn1 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
					"dk_dialog_btn1"));
			Button btn2 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
					"dk_dialog_btn2"));
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					returnToGame();
				}
			});
			// Button 2 copies resultText and then closes. The clipboard helper is chosen by API
			// level, since the newer clipboard API arrived in level 11.
			btn2.setText("复制并返回游戏");
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT < 11) {
						StringUtils.pasteToClipBoardOld(DKLotteryDrawActivity.this,
								resultText.toString(), "抽奖信息已复制到剪贴板!");
					} else {
						StringUtils.pasteToClipBoardNew(DKLotteryDrawActivity.this,
								resultText.toString(), "抽奖信息已复制到剪贴板!");
					}
					closeAll();
				}
			});
		} else {
			showPrizeInfo(attribute);
		}
	}

	/**
	 * Plain text prize screen. It shows the phone and a second id field if present, the
	 * description, and values 2 to 5, and builds resultText for the copy button.
	 */
	public void showPrizeInfo(GameAttribute attribute) {
		RelativeLayout layout = createDialogLayout();
		bindDialogHeader(false, "抽奖详情", false);
		LinearLayout mainInfoLayout = (LinearLayout) layout
				.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_draw_container1"));
		LinearLayout infoPanel = addTxtDetailPanel(
				mainInfoLayout, null);
		final int NO_DRAWINFO = 2;
		// Counts how many of the two contact fields are empty. When both are, the count reaches
		// NO_DRAWINFO and the user-info tip is hidden.
		int hasempty = 0;
		// 中奖手机号
		TextView tipSendPhoneTV = (TextView) infoPanel.findViewById(ResourceUtil.getViewId(
				this, "dk_dialog_tv_sendphone_tip"));
		TextView phoneValueTV = (TextView) infoPanel
				.findViewById(ResourceUtil.getViewId(
						this, "dk_dialog_phone_linear")).findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_phone_tv_value"));
		if (attribute.getPhone() != null && !attribute.getPhone().equals("")) {
			phoneValueTV.setText(attribute.getPhone());
			// The tip's layout text is used as a format string, with the phone filled in.
			tipSendPhoneTV.setText(String.format(
					tipSendPhoneTV.getText().toString(), attribute.getPhone()));
		} else {
			hasempty++;
			tipSendPhoneTV.setVisibility(View.GONE);
			layout.findViewById(ResourceUtil.getViewId(this, "dk_dialog_phone_linear"))
					.setVisibility(View.GONE);
		}

		// 关联百度账号
		TextView valueTV = (TextView) layout
				.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_baiduid_linear")).findViewById(ResourceUtil.getViewId(
				this, "dk_dialog_baiduid_tv_value"));
		if (attribute.getBaiduId() != null && !attribute.getBaiduId().equals("")) {
			valueTV.setText(attribute.getBaiduId());
		} else {
			hasempty++;
			layout.findViewById(
					ResourceUtil.getViewId(this, "dk_dialog_baiduid_linear")).setVisibility(
					View.GONE);
		}
		if (hasempty == NO_DRAWINFO) {
			layout.findViewById(
					ResourceUtil.getViewId(this, "dk_dialog_tv_userinfo_tip"))
					.setVisibility(View.GONE);
		}

		resultText = new StringBuilder();

		// Unlike showPrizeResult, a missing description here stops the loop at once, so no values
		// are shown and resultText stays empty.
		for (int i = 1; i <= 5; i++) {
			if (i == 1) {
				TextView tipDrawSuccTV = (TextView) layout
						.findViewById(ResourceUtil.getViewId(this,
								"dk_dialog_tv_drawsuccess_tip"));
				if (attribute.getDescription() != null && !attribute.getDescription().equals("")) {
					tipDrawSuccTV.setText(attribute.getDescription());
					resultText.append(attribute.getDescription());
				} else {
					tipDrawSuccTV.setVisibility(View.GONE);
					break;
				}
			} else {
				// Value i goes into the view numbered one lower, so value 2 goes into
				// dk_dialog_tv_value1 and value 5 into dk_dialog_tv_value4.
				TextView attributeValueTV = (TextView) layout.findViewById(ResourceUtil
						.getViewId(this, "dk_dialog_tv_value" + (i - 1)));
				String content = null;
				content = attribute.getValue(i);
				if (content != null) {
					attributeValueTV.setVisibility(View.VISIBLE);
					attributeValueTV.setText(content);
					resultText.append("\n").append(content);
				} else {
					break;
				}
			}
		}
		// 中奖推荐
		addRecommendList((LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "dk_dialog_draw_container2")));
		LinearLayout container = (LinearLayout) layout.findViewById(ResourceUtil
				.getViewId(this, "btnContainer"));
		container.removeAllViews();
		container.addView((LinearLayout) LayoutInflater
				.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_recommendbuttons"), null,
						false));
		Button btn1 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn1"));
		Button btn2 = (Button) layout.findViewById(ResourceUtil.getViewId(this,
				"dk_dialog_btn2"));
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToGame();
			}
		});
		btn2.setText("复制并返回游戏");
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < 11) {
					StringUtils.pasteToClipBoardOld(DKLotteryDrawActivity.this,
							resultText.toString(), "抽奖信息已复制到剪贴板!");
				} else {
					StringUtils.pasteToClipBoardNew(DKLotteryDrawActivity.this,
							resultText.toString(), "抽奖信息已复制到剪贴板!");
				}
				closeAll();
			}
		});
	}

	/**
	 * 网络请求成功的回调
	 */
	@Override
	public void onSuccess(int action, ResponseData response, int requestCode) {
		// Each case casts the reply to the type its request returns. Routing depends only on the
		// action number, not on requestCode.
		switch (action) {
		// 获取物品列表
		case 51:
			// Statistics are sent only when a real id came back, meaning one that is not -1.
			DrawInitResponse initResponse = (DrawInitResponse) response;
			lotteryId = initResponse.getLotteryId();
			if (lotteryId != -1) {
				SdkFacade.getInstance().sendRecommendStatistics("lottery_show", "", "", lotteryId);
			}

			// With no draws left, the wheel is never shown. The history reply is sent in
			// MODE_LOSE, which opens showNoChances.
			if (initResponse.getRemainingTimes() == 0) {
				historyPage = 0;
				requestHistoryWithMode(historyPage, lotteryId, MODE_LOSE);
			} else {
				dismissLoading();
				// The wheel needs exactly six labels. Any other count shows a network error and
				// closes the activity.
				if (initResponse.getItems().size() != 6) {
					ToastUtil.showToast(this, "网络异常,请稍后再试");
					closeAll();
					return;
				}
				itemIds = new String[initResponse.getItems().size()];
				int i = 0;
				for (ChoiceItem ci : initResponse.getItems()) {
					itemIds[i++] = ci.getName();
				}
				// The labels must be set before showContent, so the wheel is first seen with its
				// real labels.
				turntableView.setLabels(itemIds);
				showContent();
			}
			break;
		// 第N次开始抽奖
		case 52:
			DrawInitResponse dtkResponse = (DrawInitResponse) response;
			int drawItemIndex = 0;
			// Finds the won slot by matching the item name. If no name matches, slot 0 is used.
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i].equals(dtkResponse.getWonItem().getName())) {
					drawItemIndex = i;
					break;
				}
			}
			prizeName = dtkResponse.getWonItem().getName();
			selectedItemType = dtkResponse.getWonItem().getType();
			selectedItemSign = dtkResponse.getWonItem().getSign();
			verifyRequired = dtkResponse.getWonItem().getVerifyFlag();
			phoneNumber = dtkResponse.getPhone();
			// 每格60度,再多转两圈后停在中奖物品上
			int up = 6 - drawItemIndex, des = up * 60;
			// For example, slot 2 gives 6 - 2 = 4 slots times 60 = 240 degrees, plus 720, so
			// stopAt(960). Slot 0 gives 360 plus 720, which is 1080.
			targetAngle = 720 + des;
			drawController.stopAt(targetAngle);
			break;
		// 验证手机号以及验证码是否有效
		case 48:
			dismissLoading();
			BindPhoneResponse bindPhoneResponse = (BindPhoneResponse) response;
			// 0:绑定失败, 1:成功
			if (bindPhoneResponse.getResult() == 0) {
				// Result 0 shows a failure toast and leaves the claim form open for another try.
				// Results other than 0 or 1 do nothing.
				ToastUtil.showToast(this, "手机号绑定失败,请稍后再试");
			} else if (bindPhoneResponse.getResult() == 1) {
				// A successful claim whose attribute carries extra data goes to the game screen.
				// Without it, the plain detail screen is shown.
				if (bindPhoneResponse.getAttribute().getExtra() != null) {
					showPrizeResult(bindPhoneResponse.getAttribute());
				} else {
					showPrizeInfo(bindPhoneResponse.getAttribute());
				}
			}
			break;
		// 成功发送验证码
		case 50:
			dismissLoading();
			// The flag is set before the timer is posted, so the countdown sees itself as running
			// on its first tick.
			ButtonCountdown.running = true;
			if (verifyTimer != null) {
				handler.post(verifyTimer);
			}
			break;
		// 获取历史记录
		case 53:
			dismissLoading();
			DrawHistoryResponse history = (DrawHistoryResponse) response;
			// A page above 0, with history already loaded, is merged in: chances, version and
			// phone are replaced and the records are appended. After that the list is told whether
			// more pages remain.
			if ( drawHistory != null && historyPage > 0) {
				drawHistory.setVersion(history.getVersion());
				drawHistory.setChances(history.getChances());
				drawHistory.setPhone(history.getPhone());
				drawHistory.getRecords().addAll(history.getRecords());
				if (drawHistory.getRecords().size() == drawHistory.getTotalCount()) {
					historyListView.setAllLoaded();
				} else {
					historyListView.setLoadMoreComplete();
				}
				historyAdapter.notifyDataSetChanged();
			} else {
				// A first page replaces drawHistory. The mode stored by the caller then picks
				// which screen, if any, opens.
				switch (historyMode) {
				case MODE_PLAIN:
					drawHistory = history;
					break;
				case MODE_RECORD:
					drawHistory = history;
					showRecordDialog(drawHistory);
					break;
				case MODE_LOSE:
					drawHistory = history;
					showNoChances(drawHistory);
					break;
				case MODE_WIN:
					drawHistory = history;
					showMissedDraw(drawHistory);
					break;
				default:
					break;
				}
				// Reset after use, so the next first-page request without a mode opens the record
				// list.
				historyMode = MODE_RECORD;
			}
			break;
		// 获取内容推荐列表
		case 54:
			// Recommendations can arrive after a result screen is built, and they fill the shared
			// recommendAdapter that the screen's list is bound to.
			RecommendResponse recommendResponse = (RecommendResponse) response;
			List<DKPointerGameData> data = recommendResponse.getData().getPointerGameData();
			showRecommendList(data);
			break;
		}

	}

	/**
	 * Drops games that are already installed. If none remain, it removes the list header from the
	 * current in-page layout and rearranges the buttons.
	 */
	private void showRecommendList(List<DKPointerGameData> data) {
		List<DKPointerGameData> dataRest = filterInstalled(data);
		recommendAdapter.setData(dataRest);
		recommendAdapter.notifyDataSetChanged();
		if(dataRest.isEmpty() && dialogLayout != null){
			ViewGroup listLayout = (LinearLayout) dialogLayout.findViewById(ResourceUtil
					.getViewId(this,
							"dk_dialog_draw_container2"));
			removeListHeader(listLayout);
			adjustRecommendButtons();
		}
	}

	/**
	 * Builds a new list and leaves the input list unchanged. A game counts as installed by package
	 * name alone, with no version check.
	 */
	private List<DKPointerGameData> filterInstalled(List<DKPointerGameData> data) {
		List<DKPointerGameData> dataRest = new ArrayList<DKPointerGameData>();
		DownloadManager.getInstance();
		for (DKPointerGameData gm : data) {
			boolean installed = DateUtils.isAppInstalled(this, gm.getPackageName());
			if (!installed) {
				dataRest.add(gm);
			}
		}
		return dataRest;
	}

	/**
	 * Progress and status callbacks are part of ResponseListener but carry nothing this screen
	 * uses.
	 */
	@Override
	public void onProgress(long sofarBytes, long totalBytes, int requestCode) {

	}

	@Override
	public void onStatus(ResponseListener.DownloadState status, int requestCode) {

	}

	/**
	 * Every failure dismisses the loading indicator first, whatever the action was.
	 */
	@Override
	public void onFailure(int action, int code, int extraCode, String msg) {
		dismissLoading();
		// A wrong verification code is spotted by its message text, and only a toast is shown, so
		// the user can retry in the form.
		if (msg != null && msg.contains("验证码错")) {
			ToastUtil.showToast(this, "验证码错误,请重新填写");
		} else {
			// If the item list fails to load, the wheel cannot be shown, so the activity closes
			// after the error is reported.
			if (action == 51) {
				ToastUtil.handleNetworkError(this, action, code, extraCode, msg);
				closeAll();
				return;
			}
			// If a draw fails, the wheel is reset, the start button is enabled again and closing
			// is allowed again, so the user can retry or leave.
			if (action == 52) {
				if (drawController != null) {
					drawController.reset();
				}
				if (startDrawButton != null) {
					startDrawButton.setEnabled(true);
				}
				finishGuard.setFinishAllowed(true, "访问失败恢复用户操作");
			}
			ToastUtil.handleNetworkError(this, action, code, extraCode, msg);
		}
	}

	/**
	 * 用页面内布局替换当前内容,并返回该布局
	 * @return
	 */
	private RelativeLayout createDialogLayout() {
		// Removes the dismiss listener before dismissing, so closing an old result dialog neither
		// shows the content nor finishes the activity during the swap.
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.setOnDismissListener(null);
			resultDialog.dismiss();
		}
		dialogLayout = (RelativeLayout) LayoutInflater
				.from(DKLotteryDrawActivity.this).inflate(
						ResourceUtil.getLayoutId(DKLotteryDrawActivity.this,
								"dk_layout_dialog_draw"), null, false);
		setContentView(dialogLayout);
		// Dropping contentView makes showContent and hideContent act on the new dialogLayout from
		// here on.
		contentView = null;
		showContent();
		return dialogLayout;
	}

	/**
	 * 创建显示抽奖结果的Dialog
	 * @return
	 */
	private Dialog createDialog() {
		// Removes the old dialog's listener before dismissing it, so the replacement does not
		// trigger a close.
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.setOnDismissListener(null);
			resultDialog.dismiss();
		}
		resultDialog = null;
		resultDialog = new Dialog(DKLotteryDrawActivity.this,
				ResourceUtil.getStyleId(DKLotteryDrawActivity.this,
						"DK.Theme.NoBackGround.NoAnimation"));
		resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resultDialog.setContentView(ResourceUtil.getLayoutId(
				DKLotteryDrawActivity.this, "dk_layout_dialog_draw"));
		resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		resultDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		// After dismissal, in-page mode shows the layout again. In wheel mode the activity closes
		// only if the wheel is hidden and no spin is running.
		resultDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialogLayout != null) {
					showContent();
				} else {
					if (contentView != null
							&& contentView.getVisibility() == View.GONE) {
						if (finishGuard.isFinishAllowed()) {
							DKLotteryDrawActivity.this.closeAll();
						}
					}
				}
			}
		});
		return resultDialog;
	}

	/**
	 * Dismisses only when the indicator exists and is showing, so it is a no-op after closeAll has
	 * cleared it.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Only updates the message when the indicator exists and is not already showing.
	 */
	public void showLoading(String message) {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
		}
	}

	private boolean checkPhone(EditText phoneInput) {
		// Rejects a trimmed value that is empty, not 11 characters long, or flagged by
		// PhoneNumberUtil. Each case marks the field and shows its own toast. For example, a
		// 10-digit entry fails the length check.
		String phoneNum = phoneInput.getText().toString().trim();
		if ("".equals(phoneNum)) {
			phoneInput.requestFocus();
			phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_editview_pay_wrong"));
			ToastUtil.showToast(this, "请输入正确手机号");
			return false;
		} else if (phoneNum.length() != 11) {
			phoneInput.requestFocus();
			phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_editview_pay_wrong"));
			ToastUtil.showToast(this, getString(ResourceUtil.getStringId(this,
					"dk_toast_error_credit_phone_length")));
			return false;
		} else if (PhoneNumberUtil.isIllegalNumber(phoneNum)) {
			phoneInput.requestFocus();
			phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_editview_pay_wrong"));
			ToastUtil
					.showToast(this, getString(ResourceUtil.getStringId(this,
							"dk_phonenum_rule_error")));
			return false;
		}
		return true;
	}

	/**
	 * 检查验证码是否已填写
	 * @param verifyInput
	 * @return
	 */
	private boolean checkVerifyCode(EditText verifyInput) {
		// Only checks that the trimmed code is not empty. The server decides whether it is
		// correct.
		String verifyCode = verifyInput.getText().toString().trim();
		if ("".equals(verifyCode)) {
			verifyInput.requestFocus();
			verifyInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_editview_pay_wrong"));
			ToastUtil.showToast(this, "请输入验证码");
			return false;
		}
		return true;
	}

	/**
	 * Acts on contentView while the wheel layout is current, and on dialogLayout after
	 * createDialogLayout.
	 */
	public void showContent() {
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			if (dialogLayout != null) {
				dialogLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideContent() {
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		} else {
			if (dialogLayout != null) {
				dialogLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared flag set in initView before the superclass teardown.
		destroyed = true;
		getSharedPreferences("isShow", Context.MODE_PRIVATE).edit().putBoolean(
				"isView", false).commit();
		super.onDestroy();
	}

	/**
	 * Dismisses and clears each dialog before finishing, so no dialog stays attached to the
	 * finishing window. A null loadingDialog afterwards also makes later loading calls do nothing.
	 */
	private void closeAll() {
		if (resultDialog != null) {
			resultDialog.dismiss();
			resultDialog = null;
		}
		if (hintDialog != null) {
			hintDialog.dismiss();
			hintDialog = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		finish();
	}

	/**
	 * fillViews gets the views chosen by key, plus the two buttons. interceptClick returning true
	 * replaces the default action of button 1 or 2.
	 */
	public interface DialogCallback {
		void fillViews(Map<String, View> viewsMap);

		boolean interceptClick(int buttonIndex, View clickedView);
	}

	/**
	 * 本地模拟网络请求的返回数据
	 * @param url
	 * @param action
	 * @param parma
	 * @param listener
	 */
	public void mockRequest(String url, int action, String parma,
			ResponseListener listener) {
		// Builds six items, with only the fourth not of type 5, and answers the action with a
		// matching fixed reply.
		ChoiceItem it1 = new ChoiceItem();
		it1.setType(5);
		it1.setName("很遗憾1");
		it1.setSign("1");
		ChoiceItem it2 = new ChoiceItem();
		it2.setType(5);
		it2.setName("很遗憾2");
		it2.setSign("2");
		ChoiceItem it3 = new ChoiceItem();
		it3.setType(5);
		it3.setName("很遗憾3");
		it3.setSign("3");
		ChoiceItem it4 = new ChoiceItem();
		it4.setType(1);
		it4.setName("中奖4");
		it4.setSign("1234567");
		ChoiceItem it5 = new ChoiceItem();
		it5.setType(5);
		it5.setName("很遗憾5");
		it5.setSign("5");
		ChoiceItem it6 = new ChoiceItem();
		it6.setType(5);
		it6.setName("很遗憾6");
		it6.setSign("6");
		List<ChoiceItem> itemList = new ArrayList<ChoiceItem>();
		itemList.add(it1);
		itemList.add(it2);
		itemList.add(it3);
		itemList.add(it4);
		itemList.add(it5);
		itemList.add(it6);
		switch (action) {
		// Action 47 builds a reply with a won item, but onSuccess has no case for 47, so that
		// reply is ignored.
		case 47:
			DrawInitResponse initResponse = new DrawInitResponse();
			initResponse.setVersion("2014");
			initResponse.setItems(itemList);
			initResponse.setWonItem(it4);
			postDelayedResponse(action, initResponse);
			break;
		case 48:
			GameAttribute att = new GameAttribute();
			att.setBaiduId("baiduxmosijfijsoidf");
			att.setPhone("13000000000");
			att.setDescription("消灭星星激活码");
			att.setCode("XMOSDFJIWOIEJ");
			BindPhoneResponse resp = new BindPhoneResponse();
			resp.setResult(1);
			resp.setAttribute(att);
			postDelayedResponse(action, resp);
			break;
		case 51:
			DrawInitResponse itemsResponse = new DrawInitResponse();
			itemsResponse.setVersion("2014");
			itemsResponse.setItems(itemList);
			postDelayedResponse(action, itemsResponse);
			break;
		// Actions 52 and 53 both get a history reply with four records in different statuses. Only
		// the first of the two chance entries is added.
		case 52:
		case 53:
			DrawHistoryResponse drawHistoryResp = new DrawHistoryResponse();
			// 剩余抽奖次数
			List<DrawRecord> datas = new ArrayList<DrawRecord>();
			drawHistoryResp.setPhone("13000000001");
			drawHistoryResp.setTotalCount(2);
			DrawRecord drawRecord = new DrawRecord();
			drawRecord.index = 1;
			drawRecord.startTime = "2015-03-16 00:00:00";
			drawRecord.endTime = "2015-03-16 18:03:83";
			DrawRecord secondDrawRecord = new DrawRecord();
			secondDrawRecord.index = 2;
			secondDrawRecord.startTime = "2015-03-17 00:00:00";
			secondDrawRecord.endTime = "2015-03-17 18:03:83";
			datas.add(drawRecord);
			drawHistoryResp.setChances(datas);
			List<ItemDetailInfo> infos = new ArrayList<ItemDetailInfo>();
			ItemDetailInfo bottleInfo = new ItemDetailInfo();
			bottleInfo.setId("1001");
			bottleInfo.setName("再来一瓶");
			bottleInfo.setDate("2015-12-30");
			bottleInfo.setType(4);
			bottleInfo.setStatus(0);
			infos.add(bottleInfo);
			ItemDetailInfo verifyCodeInfo = new ItemDetailInfo();
			verifyCodeInfo.setId("1002");
			verifyCodeInfo.setName("消灭星星验证码");
			verifyCodeInfo.setDate("2015-2-23");
			verifyCodeInfo.setType(3);
			verifyCodeInfo.setStatus(1);

			GameAttribute verifyCodeAttribute = new GameAttribute();
			verifyCodeAttribute.setBaiduId("sdfsafsadfsdfsdaf");
			verifyCodeAttribute.setDescription("您获得的验证码是");
			verifyCodeAttribute.setCode("wawawaawawawaawa");
			verifyCodeAttribute.setSecondValue("hahahhahahahahahh");
			verifyCodeAttribute.setThirdValue("doodododo");
			verifyCodeInfo.setAttribute(verifyCodeAttribute);
			infos.add(verifyCodeInfo);

			ItemDetailInfo anotherBottleInfo = new ItemDetailInfo();
			anotherBottleInfo.setId("1003");
			anotherBottleInfo.setName("又来一瓶");
			anotherBottleInfo.setDate("2013-12-14");
			anotherBottleInfo.setType(4);
			anotherBottleInfo.setStatus(2);
			infos.add(anotherBottleInfo);

			ItemDetailInfo activationCodeInfo = new ItemDetailInfo();
			activationCodeInfo.setId("1004");
			activationCodeInfo.setName("游戏激活码");
			activationCodeInfo.setDate("2013-12-14");
			activationCodeInfo.setType(3);
			activationCodeInfo.setStatus(2);
			GameAttribute activationCodeAttribute = new GameAttribute();
			activationCodeAttribute.setBaiduId("sdfsafsadfsdfsdaf");
			activationCodeAttribute.setDescription("您获得的游戏内兑换码是");
			activationCodeAttribute.setCode("wawawaawawawaawa");
			activationCodeAttribute.setSecondValue("hahahhahahahahahh");
			activationCodeAttribute.setThirdValue("doodododo");

			new RecommendGameData();
			activationCodeAttribute.setExtra("我去");
			activationCodeInfo.setAttribute(activationCodeAttribute);
			infos.add(activationCodeInfo);

			drawHistoryResp.setRecords(infos);
			postDelayedResponse(action, drawHistoryResp);
			break;
		}
	}

	private void postDelayedResponse(final int action,
			final ResponseData response) {
		// Delivers the reply five seconds later on the main thread, with the action also passed as
		// the request code.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DKLotteryDrawActivity.this.onSuccess(action, response, action);
			}
		}, 5000);
	}

	/**
	 * 游戏推荐
	 * @param target
	 * @param viewsMap
	 * @return
	 */
	private LinearLayout addGameSoloPanel(LinearLayout target,
			Map<String, View> viewsMap) {
		LinearLayout inPanel = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_gamesolo"), null, false);
		String[] viewKeys = new String[] { "dk_draw_title_tv",
				"dk_draw_icon_iv", "dk_draw_name_tv", "dk_draw_des_tv",
				"dk_draw_download_btn" };
		// With a null map, as every caller here passes, all of the panel's views keep their layout
		// visibility.
		if (viewsMap != null) {
			for (int i = 0; i < viewKeys.length; i++) {
				View view = inPanel.findViewById(ResourceUtil.getViewId(this,
						viewKeys[i]));
				if (viewsMap.containsKey(viewKeys[i])) {
					view.setVisibility(View.VISIBLE);
					viewsMap.put(viewKeys[i], view);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
		target.addView(inPanel);
		return inPanel;
	}

	/**
	 * 中奖结果
	 * @param target
	 * @param viewsMap
	 * @return
	 */
	private LinearLayout addResultReminderPanel(LinearLayout target,
			Map<String, View> viewsMap) {
		LinearLayout remindePanel = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_resultreminder"), null, false);

		String[] viewKeys = new String[] { "dk_draw_title_iv",
				"dk_draw_title_main_tv", "dk_draw_group_alert",
				"dk_draw_alert_line1_tv", "dk_draw_alert_line2_tv" };
		// Views whose keys were requested are shown and stored in the map. The other known views
		// are hidden, so keys left out of viewsMap disappear from the panel.
		if (viewsMap != null) {
			for (int i = 0; i < viewKeys.length; i++) {
				View view = remindePanel.findViewById(ResourceUtil.getViewId(
						this, viewKeys[i]));
				if (viewsMap.containsKey(viewKeys[i])) {
					view.setVisibility(View.VISIBLE);
					viewsMap.put(viewKeys[i], view);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
		target.addView(remindePanel);
		return remindePanel;
	}

	private LinearLayout addVerifyInputPanel(LinearLayout target,
			Map<String, View> viewsMap) {
		// Same key filter as the other panels. showVerifyPhoneDialog passes null and looks the
		// views up itself.
		LinearLayout verifyInput = (LinearLayout) LayoutInflater
				.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_verifyinput"), null, false);
		String[] viewKeys = new String[] { "dk_dialog_tv_drawtype_tip",
				"dk_dialog_et_phone", "dk_dialog_cleartext_iv",
				"dk_dialog_et_verifycode", "dk_dialog_btn_getverify" };
		if (viewsMap != null) {
			for (int i = 0; i < viewKeys.length; i++) {
				View view = verifyInput.findViewById(ResourceUtil.getViewId(
						this, viewKeys[i]));
				if (viewsMap.containsKey(viewKeys[i])) {
					view.setVisibility(View.VISIBLE);
					viewsMap.put(viewKeys[i], view);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
		target.addView(verifyInput);
		return verifyInput;
	}

	private LinearLayout addTxtDetailPanel(LinearLayout target,
			Map<String, View> viewsMap) {
		LinearLayout txtdetail = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_txtdetail"), null, false);
		// The value keys run from 1 to 5. showPrizeInfo fills them with attribute values 2 to 6 in
		// its loop, but the loop stops at 5.
		String[] keys = new String[] { "dk_dialog_tv_userinfo_tip",
				"dk_dialog_baiduid_linear", "dk_dialog_phone_linear",
				"dk_dialog_tv_drawsuccess_tip", "dk_dialog_tv_sendphone_tip",
				"dk_dialog_tv_value1", "dk_dialog_tv_value2",
				"dk_dialog_tv_value3", "dk_dialog_tv_value4",
				"dk_dialog_tv_value5" };
		if (viewsMap != null) {
			for (int i = 0; i < keys.length; i++) {
				View view = txtdetail.findViewById(ResourceUtil.getViewId(this,
						keys[i]));
				if (viewsMap.containsKey(keys[i])) {
					view.setVisibility(View.VISIBLE);
					viewsMap.put(keys[i], view);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
		target.addView(txtdetail);
		return txtdetail;
	}

	private LinearLayout addListHeader(LinearLayout target,
			boolean showShwingLine, String headerstring) {
		LinearLayout lvheader = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceUtil.getLayoutId(this, "dk_draw_lvheader"),
						null, false);
		// The header is saved as the container's tag, which is how removeListHeader finds it
		// again.
		target.setTag(lvheader);
		target.addView(lvheader);
		// With false, the two decoration views become INVISIBLE rather than GONE, so the layout
		// keeps their space.
		if (!showShwingLine) {
			View decoView1 = lvheader.findViewById(ResourceUtil.getViewId(this,
					"dk_draw_decorate_view1"));
			View decoView2 = lvheader.findViewById(ResourceUtil.getViewId(this,
					"dk_draw_decorate_view2"));
			decoView1.setVisibility(View.INVISIBLE);
			decoView2.setVisibility(View.INVISIBLE);
		}
		if (headerstring != null) {
			((TextView) lvheader.findViewById(ResourceUtil.getViewId(this,
					"dk_draw_title_tv"))).setText(headerstring);
		}
		return lvheader;
	}

	private void removeListHeader(ViewGroup target) {
		Object tag = null;
		// Removes the header only if the tag is a View that holds the title view.
		if ((tag = target.getTag()) != null && tag instanceof View) {
			if (((View) tag).findViewById(ResourceUtil.getViewId(this,
					"dk_draw_title_tv")) != null) {
				target.removeView((View) tag);
			}
		}
	}

	/**
	 * The first call creates the shared adapter and requests recommendations. A later call with an
	 * empty adapter only re-runs the empty handling, adds no list and returns null.
	 */
	private PullToRefreshListView addRecommendList(LinearLayout target) {
		addListHeader(target, true, "以下游戏中也有抽奖活动，赶快来下载吧");
		final PullToRefreshListView recommendList = (PullToRefreshListView) LayoutInflater
				.from(this).inflate(
						ResourceUtil.getLayoutId(this,
								"dk_draw_pannel_listview"), null, false);
		if (recommendAdapter == null) {
			recommendAdapter = new RecommendAdapter(this, null);
			requestRecommend();
		} else {
			if (recommendAdapter.getCount() == 0) {
				showRecommendList(recommendAdapter.getData());
				return null;
			}
		}
		// Adapter-level item taps start the download with true as the second argument. The list's
		// own item listener below passes false.
		recommendAdapter
				.setItemClickListener(new RecommendAdapter.ItemClickListener() {
					@Override
					public void onItemClick(int position) {
						if (ClickGuard.getInstance().isRapidClick()) {
							return;
						}
						DKPointerGameData data = (DKPointerGameData) recommendAdapter
								.getItem(position);
						RecommendGameData rgd = new RecommendGameData();
						rgd.setGameId(data.getGameId());
						rgd.setGameName(data.getGameTitle());
						rgd.setApkName(data.getApkName());
						rgd.setDownloadUrl(data.getGameDownloadUrl());
						rgd.setApkSize(data.getApkSize());
						rgd.setIconUrl(data.getGameImgUrl());
						rgd.setHdownApkName(data.getHDownApkName());
						rgd.setHdownFlag(data.isSupportHDown());
						rgd.setDownloadDesc(data.getDldesc());
						rgd.setPackageName(data.getPackageName());
						ExitDialogHelper.downloadGameWithContext(rgd,
								true, DKLotteryDrawActivity.this);
						new RecommendGameData();
					}
				});

		recommendList.setAdapter(recommendAdapter);
		// Load-more is turned off right away, because recommendations come in a single reply.
		recommendList.setAllLoaded();
		target.addView(recommendList);
		recommendList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (ClickGuard.getInstance().isRapidClick()) {
							return;
						}
						DKPointerGameData data = (DKPointerGameData) recommendAdapter
								.getItem(position);
						RecommendGameData rgd = new RecommendGameData();
						rgd.setGameId(data.getGameId());
						rgd.setGameName(data.getGameTitle());
						rgd.setApkName(data.getApkName());
						rgd.setDownloadUrl(data.getGameDownloadUrl());
						rgd.setApkSize(data.getApkSize());
						rgd.setIconUrl(data.getGameImgUrl());
						rgd.setHdownApkName(data.getHDownApkName());
						rgd.setHdownFlag(data.isSupportHDown());
						rgd.setDownloadDesc(data.getDldesc());
						rgd.setPackageName(data.getPackageName());
						ExitDialogHelper.downloadGameWithContext(rgd,
								false, DKLotteryDrawActivity.this);
					}
				});
		return recommendList;
	}

	/**
	 * 推荐列表为空时调整按钮区域
	 */
	private void adjustRecommendButtons() {
		// Only acts when the layout has the unfixed area.
		LinearLayout fixedLinear = (LinearLayout) dialogLayout
				.findViewById(ResourceUtil.getViewId(this,
						"dk_dialog_draw_unfixed_linear"));
		if (fixedLinear != null) {
			LinearLayout container2 = ((LinearLayout) dialogLayout
					.findViewById(ResourceUtil.getViewId(this,
							"dk_dialog_draw_container2")));
			// If the container has only a ListView left, the unfixed area is hidden and a second
			// button row is shown. Its buttons forward taps to the original buttons through
			// performClick.
			if (container2.getChildCount() == 1
					&& container2.getChildAt(0) instanceof ListView) {
				fixedLinear.setVisibility(View.GONE);
				LinearLayout mianLinear = (LinearLayout) dialogLayout
						.findViewById(ResourceUtil.getViewId(this,
								"dk_dialog_draw_main_linear"));
				LinearLayout container2Btn = (LinearLayout) dialogLayout
						.findViewById(ResourceUtil.getViewId(this,
								"btnContainer2"));
				container2Btn.setVisibility(View.VISIBLE);
				container2Btn.removeAllViews();
				LinearLayout pannelRecommendBtn = (LinearLayout) LayoutInflater
						.from(DKLotteryDrawActivity.this)
						.inflate(
								ResourceUtil.getLayoutId(this,
										"dk_draw_pannel_recommendbuttons"),
								null, false);
				container2Btn.addView(pannelRecommendBtn);
				Button btn1 = (Button) pannelRecommendBtn.findViewById(ResourceUtil.getViewId(
						this, "dk_dialog_btn1"));
				Button btn2 = (Button) pannelRecommendBtn.findViewById(ResourceUtil.getViewId(
						this, "dk_dialog_btn2"));
				LinearLayout container = (LinearLayout) dialogLayout
						.findViewById(ResourceUtil.getViewId(this,
								"btnContainer"));
				final Button sourceBtn1 = (Button) container
						.findViewById(ResourceUtil.getViewId(this,
								"dk_dialog_btn1"));
				final Button sourceBtn2 = (Button) container
						.findViewById(ResourceUtil.getViewId(this,
								"dk_dialog_btn2"));
				// The forwarding keeps whatever listeners the current screen put on the original
				// buttons, so both rows behave the same.
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickGuard.getInstance().isRapidClick()) {
							return;
						}
						sourceBtn1.performClick();
					}
				});
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickGuard.getInstance().isRapidClick()) {
							return;
						}
						sourceBtn2.performClick();
					}
				});
			} else {
				fixedLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Button 1 on the recommend screens opens the good-games dialog instead of closing the
	 * activity itself.
	 */
	public void returnToGame() {
		ExitDialogHelper.showGoodGamesDialog(this);
	}

	/**
	 * 拦截用户点击Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows Back only while a spin blocks closing. Otherwise Back keeps its normal
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!finishGuard.isFinishAllowed()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean hasDrawChances(DrawHistoryResponse history) {
		// A single all-day window counts as no chances. For example, one entry from 00:01 to 23:59
		// returns false, while two entries return true.
		if (history.getChances() == null
				|| history.getChances().size() == 0
				|| (history.getChances().size() == 1 && "00:01"
						.equals(history.getChances().get(0).startTime) && "23:59"
						.equals(history.getChances().get(0).endTime))) {
			return false;
		}
		return true;
	}
}
