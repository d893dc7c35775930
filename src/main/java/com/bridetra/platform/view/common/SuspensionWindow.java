/*
 * Puts an icon in a translucent overlay window, moves it as the finger drags, and on release
 * either snaps it to the nearer screen edge or treats the touch as a tap that opens a menu popup
 * built from the static menuItems list. getInstance keeps one shared instance, and attach must run
 * before show, hide, isVisible or destroy because it creates windowManager, layoutParams and
 * rootLayout. attach does nothing while SessionManager has no current user. The drag listener
 * writes the touch fields, isDragging, isLeftSide and currentView, and the tap path reads them.
 * Each menu action opens a page or hides the window, closes the popup and restarts the delayed
 * hide through scheduleHide.
 */
package com.bridetra.platform.view.common;

import com.bridetra.platform.util.ResourceUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.statistics.Statistics;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.model.MenuItem;
import com.bridetra.platform.util.DkLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Floating button kept in its own window through WindowManager; it snaps to the left or right
 * screen edge after a drag and opens a menu popup when tapped. Fields handler, floatIcon,
 * floatBackgroundRes, hideRunnable, hideDelay and popupShowing come from BaseFloatWindow.
 */
public class SuspensionWindow extends BaseFloatWindow{
	
	/**
	 * Raw screen position of the last accepted move step, not of the last event, so small moves
	 * below the 5 px threshold add up until one passes it; written from int-cast values.
	 */
	private float lastRawX = 0;
	private float lastRawY = 0;
	/**
	 * Edge the button last snapped to; ACTION_UP uses it to pick the left or right background
	 * selector.
	 */
	private boolean isLeftSide = true;
	/**
	 * Set by the drag listener, returned from its onTouch, and checked by openPopupListener, which
	 * ignores the tap while it is true.
	 */
	private boolean isDragging = false;
	
	/**
	 * Touch offset inside the view at ACTION_DOWN; ACTION_MOVE subtracts downX from the raw X so
	 * the icon keeps the same point under the finger.
	 */
	private int downX;
	private int downY;
	
	/**
	 * Unrounded raw position at ACTION_DOWN; ACTION_UP measures total travel from it to tell a tap
	 * from a drag.
	 */
	private float rawDownX;
	private float rawDownY;
	
	private Context context = null;
	private Display display = null;
	
	/**
	 * Popup content. It starts as its own inflation of the left layout, separate from leftView,
	 * and is replaced by leftView or rightView on each release, so setupMenu must look rows up in
	 * whichever view is current.
	 */
	private View currentView = null;
	private View leftView = null;
	private View rightView = null;
	
	private ViewGroup rootLayout = null;
	
	private LayoutInflater inflater;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	
	private LinearLayout accountLayout;
	private LinearLayout messageLayout;
	private LinearLayout prefectureLayout;
	private LinearLayout forumLayout;
	private LinearLayout recommendLayout;
	private LinearLayout customerLayout;

	private View accountText;
	private View messageText;
	private View prefectureText;
	private View forumText;
	private View recommendText;
	private View customerText;

	private View accountIcon;
	private View messageIcon;
	private View prefectureIcon;
	private View forumIcon;
	private View recommendIcon;
	private View customerIcon;

	/**
	 * Non-null while a popup exists; every dismiss path also nulls it and clears popupShowing.
	 */
	private FloatPopupWindow menuPopup;

	/**
	 * Only caches the last result of isVisible.
	 */
	private boolean visible = true;

	/**
	 * Filled by setupMenu under message_url, prefecture_url, forum_url and recommend_url; a
	 * listener whose key was never put passes a null url on.
	 */
	private HashMap<String, String> urlMap = null;

	/**
	 * Shared instance; the context given on the first getInstance call is kept for the life of the
	 * instance.
	 */
	private static SuspensionWindow instance = null;

	/**
	 * Public and static, so it is set outside this class; setupMenu returns at once while it is
	 * null.
	 */
	public static ArrayList<MenuItem> menuItems;

	private SuspensionWindow(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Lazy creation without synchronization; the context argument of every call after the first is
	 * ignored.
	 */
	public static SuspensionWindow getInstance(Context context) {
		if (instance == null) {
			instance = new SuspensionWindow(context);
		}
		return instance;
	}

	/**
	 * Returns without creating any view when no user is logged in, leaving rootLayout null. Left
	 * gravity makes layoutParams.x count from the left edge, which the snapping code relies on.
	 * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the small window reach the
	 * windows behind it.
	 */
	public void attach() {
		if(SessionManager.getInstance().getCurrentUserInfo() == null) {
			return;
		}
		this.windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
		
		this.layoutParams = new WindowManager.LayoutParams();
		this.layoutParams.gravity = Gravity.LEFT;
		
		this.layoutParams.format = PixelFormat.TRANSLUCENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		this.layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		initViews();
	}

	/**
	 * new Handler() binds to the looper of the calling thread, so the hide timer runs there. The
	 * touch listener sits on rootLayout, whose only child is floatIcon. addView comes last so that
	 * all views and listeners exist before the window goes on screen.
	 */
	private void initViews() {
		this.rootLayout = new LinearLayout(this.context);
		this.handler = new Handler();
		this.urlMap = new HashMap<String, String>();
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.floatIcon = new ImageView(this.context);
		this.floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal"));

		this.currentView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_left_view"), null);
		this.leftView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_left_view"), null);
		this.rightView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_right_view"), null);
		this.rootLayout.setOnTouchListener(this.dragTouchListener);
		this.rootLayout.setOnLongClickListener(longClickListener);
		this.floatBackgroundRes = ResourceUtil.getDrawableId(context, "dk_suspension_btn_left_selector");
		this.rootLayout.addView(floatIcon, 0);
		this.windowManager.addView(rootLayout, layoutParams);
	}

	/**
	 * Performs visibility changes on the looper of the thread that created the instance: message 1
	 * makes rootLayout VISIBLE and message 2 makes it GONE. The null checks cover messages that
	 * arrive after destroy.
	 */
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				if (rootLayout != null) {
					rootLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (rootLayout != null) {
					rootLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}};

	private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// The view's own onTouchEvent sees every event first; its result is returned only for
			// actions other than down, move and up.
			boolean defaultReturn = v.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				SuspensionWindow.this.isDragging = false;
				SuspensionWindow.this.downX = (int)event.getX();
				SuspensionWindow.this.downY = (int)event.getY();
				SuspensionWindow.this.lastRawX = (int)event.getRawX();
				SuspensionWindow.this.lastRawY = (int)event.getRawY();
				SuspensionWindow.this.rawDownX = event.getRawX();
				SuspensionWindow.this.rawDownY = event.getRawY();

				// Holding the finger down cancels a pending auto-hide, but only for a logged-in
				// user, matching scheduleHide.
				if (SessionManager.getInstance().getCurrentUserInfo() != null) {
					SuspensionWindow.this.handler.removeCallbacks(hideRunnable);
				}
				if (SuspensionWindow.this.floatIcon != null) {
					SuspensionWindow.this.floatIcon.setImageResource(ResourceUtil.getDrawableId(
							SuspensionWindow.this.context, "dk_suspension_window_normal"));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int rawX = (int)event.getRawX();
				int rawY = (int)event.getRawY();
				// A move counts only when it passes 5 px on either axis from the last accepted
				// point; otherwise isDragging is cleared. With last point (100,200): (103,204) is
				// ignored and (106,204) moves the window.
				if ((Math.abs(rawX - SuspensionWindow.this.lastRawX) > 5.0F)
						|| (Math.abs(rawY - SuspensionWindow.this.lastRawY) > 5.0F)) {
					// x is absolute (finger minus offset inside the view) while y is incremental:
					// y 300, lastRawY 200, rawY 230 gives y 330.
					SuspensionWindow.this.layoutParams.x = (rawX - SuspensionWindow.this.downX);
					SuspensionWindow.this.layoutParams.y = (int) (SuspensionWindow.this.layoutParams.y + (rawY - SuspensionWindow.this.lastRawY));
					if (SuspensionWindow.this.windowManager != null) {
						SuspensionWindow.this.windowManager.updateViewLayout(v,
								SuspensionWindow.this.layoutParams);
						
						DkLog.getLogger("DKSuspensionWindow").debug("getRawX--"+rawX + "getRawY--"+rawY);
						DkLog.getLogger("DKSuspensionWindow").debug("params.x--"+SuspensionWindow.this.layoutParams.x + "params.y--"+SuspensionWindow.this.layoutParams.y);
					}
					
					SuspensionWindow.this.lastRawX = rawX;
					SuspensionWindow.this.lastRawY = rawY;
					SuspensionWindow.this.isDragging = true;
				} else {
					SuspensionWindow.this.isDragging = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				rawX = (int)event.getRawX();
				rawY = (int)event.getRawY();
				int[] location = new int[2];
				if (SuspensionWindow.this.rootLayout == null) {
					return true;
				}
				
				// location[0] is the window's current left edge on screen, used only by the branch
				// below.
				SuspensionWindow.this.rootLayout.getLocationOnScreen(location);
				int x = location[0];
				// When the release lies half the display width or more from the last accepted
				// point, the side comes from the window's screen position. The left side sets x to
				// 0 and the right side keeps x. The listener then returns false without the tap
				// check, background choice or hide timer. On a 1080 px display the threshold is
				// 540.
				if (Math.abs(rawX - SuspensionWindow.this.lastRawX) >= SuspensionWindow.this.display.getWidth() / 2) {
					if (x < SuspensionWindow.this.display.getWidth() / 2) {
						SuspensionWindow.this.layoutParams.x = 0;
						SuspensionWindow.this.isLeftSide = true;
						SuspensionWindow.this.currentView = SuspensionWindow.this.leftView;
					} else {
						SuspensionWindow.this.isLeftSide = false;
						SuspensionWindow.this.currentView = SuspensionWindow.this.rightView;
					}
					SuspensionWindow.this.windowManager.updateViewLayout(v, SuspensionWindow.this.layoutParams);
					return false;
				}
				// Normal release: the side follows the finger. With width 1080, rawX 500 gives x 0
				// on the left and rawX 700 gives x 1080 on the right.
				if (rawX < SuspensionWindow.this.display.getWidth() / 2) {
					SuspensionWindow.this.layoutParams.x = 0;
					SuspensionWindow.this.isLeftSide = true;
					SuspensionWindow.this.currentView = SuspensionWindow.this.leftView;
				} else {
					SuspensionWindow.this.layoutParams.x = SuspensionWindow.this.display.getWidth();
					SuspensionWindow.this.isLeftSide = false;
					SuspensionWindow.this.currentView = SuspensionWindow.this.rightView;
				}
				// Tap tolerance is one eighth of the icon size. For a 96 px icon it is 12 px, so a
				// release within 12 px of the down point on both axes opens the popup, anchored to
				// rootLayout.
				int xOffset = SuspensionWindow.this.floatIcon.getWidth() / 8;
				int yOffset = SuspensionWindow.this.floatIcon.getHeight() / 8;
				if ((Math.abs(rawX - SuspensionWindow.this.rawDownX) >= xOffset)
						|| (Math.abs(rawY - SuspensionWindow.this.rawDownY) >= yOffset)) {
					SuspensionWindow.this.isDragging = true;
				} else {
					SuspensionWindow.this.isDragging = false;
					SuspensionWindow.this.openPopupListener.onClick(SuspensionWindow.this.rootLayout);
				}
				SuspensionWindow.this.windowManager.updateViewLayout(v, SuspensionWindow.this.layoutParams);
				// Only records the selector for the chosen side in floatBackgroundRes; this
				// listener does not apply it to any view.
				if (SuspensionWindow.this.isLeftSide) {
					SuspensionWindow.this.floatBackgroundRes =
							ResourceUtil.getDrawableId(SuspensionWindow.this.context,
							"dk_suspension_btn_left_selector");
				} else {
					SuspensionWindow.this.floatBackgroundRes =
							ResourceUtil.getDrawableId(SuspensionWindow.this.context,
							"dk_suspension_btn_right_selector");
				}
				SuspensionWindow.this.scheduleHide();
				break;
			default:
				return defaultReturn;
			}
			// True after a drag and false after a tap.
			return SuspensionWindow.this.isDragging;
		}
	};
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

		public boolean onLongClick(View v) {
			return false;
		}};

	/**
	 * Ignores taps while isDragging is set. A new popup is created only when none is showing, yet
	 * setupMenu runs on every call and rebinds the rows of currentView.
	 */
	private View.OnClickListener openPopupListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (SuspensionWindow.this.isDragging) {
				return; }
			if ((SuspensionWindow.this.menuPopup == null || !SuspensionWindow.this.menuPopup.isShowing())) {
				popupShowing = true;
				SuspensionWindow.this.menuPopup = new FloatPopupWindow(SuspensionWindow.this.context,
						SuspensionWindow.this.currentView);
				// -2 is WRAP_CONTENT for both sides.
				SuspensionWindow.this.menuPopup.setWidth(-2);
				SuspensionWindow.this.menuPopup.setHeight(-2);
				// An empty background together with setOutsideTouchable lets a touch outside the
				// popup dismiss it.
				SuspensionWindow.this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
				SuspensionWindow.this.menuPopup.setFocusable(true);
				SuspensionWindow.this.menuPopup.setOutsideTouchable(true);
				SuspensionWindow.this.menuPopup.setTouchInterceptor(SuspensionWindow.this.popupTouchListener);
				// v supplies only the window token; the position comes from Gravity.LEFT with zero
				// offsets, whichever edge the button is on.
				SuspensionWindow.this.menuPopup.showAtLocation(v, Gravity.LEFT, 0, 0);
				// Clicking the popup's root view, outside a row with its own listener, closes the
				// popup.
				SuspensionWindow.this.currentView.setOnClickListener(popupDismissListener);
				scheduleHide();
				
				//CP 挂件统计
				Statistics.getInstance().onEventId("9");
				Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_window_statistic");
			}
			SuspensionWindow.this.setupMenu();
		}
	};


	/**
	 * Each ACTION_DOWN (action 0) inside the popup restarts the hide timer; returning false leaves
	 * the touch to normal handling.
	 */
	private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == 0) {
				scheduleHide();
			}
			return false;
		}
	};

	/**
	 * Closes and forgets the popup, then restarts the timer; it also makes floatIcon visible again
	 * if something set it to GONE.
	 */
	private View.OnClickListener popupDismissListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (SuspensionWindow.this.menuPopup != null) {
				SuspensionWindow.this.menuPopup.dismiss();
				SuspensionWindow.this.menuPopup = null;
				SuspensionWindow.this.popupShowing = false;
				scheduleHide();
			}
			if (SuspensionWindow.this.floatIcon.getVisibility() == View.GONE) {
				SuspensionWindow.this.floatIcon.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Looks up six text, icon and row triplets in currentView again on each call, because
	 * currentView may have switched sides. Each item whose name equals one of six fixed strings
	 * makes its row visible and binds one listener to the text, icon and row. Unmatched rows keep
	 * the layout's own visibility, and a null name matches none. If two items share a name, the
	 * later URL replaces the earlier. The account and customer rows store no URL.
	 */
	private void setupMenu() {
		if (menuItems == null) {
			return;
		}
		
		this.accountText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_account"));
		this.accountIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_account"));

		this.messageText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_message"));
		this.messageIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_message"));

		this.prefectureText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_prefecture"));
		this.prefectureIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_prefecture"));

		this.forumText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_forum"));
		this.forumIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_forum"));

		this.recommendText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_recommend"));
		this.recommendIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_recommend"));

		this.customerText = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_tv_sus_customer"));
		this.customerIcon = currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "dk_iv_sus_customer"));

		this.messageLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil
				.getViewId(SuspensionWindow.this.context, "layout_suspension_message"));
		
		this.accountLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil
				.getViewId(SuspensionWindow.this.context, "layout_suspension_account"));
		this.prefectureLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil
				.getViewId(SuspensionWindow.this.context, "layout_suspension_prefecture"));
		this.forumLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil.getViewId(
				SuspensionWindow.this.context, "layout_suspension_forum"));
		this.recommendLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil
				.getViewId(SuspensionWindow.this.context, "layout_suspension_recommend"));
		this.customerLayout = (LinearLayout) this.currentView.findViewById(ResourceUtil
				.getViewId(SuspensionWindow.this.context, "layout_suspension_customer"));

		for (int i = 0; i < menuItems.size(); i++) {
			String type = menuItems.get(i).getName();
			String url = menuItems.get(i).getUrl();
			if ("账号".equals(type)) {
				this.accountLayout.setVisibility(View.VISIBLE);
				this.accountText.setOnClickListener(accountClickListener);
				this.accountIcon.setOnClickListener(accountClickListener);
				this.accountLayout.setOnClickListener(accountClickListener);
			} else if ("消息".equals(type)) {
				this.urlMap.put("message_url", url);
				this.messageLayout.setVisibility(View.VISIBLE);
				this.messageText.setOnClickListener(messageClickListener);
				this.messageIcon.setOnClickListener(messageClickListener);
				this.messageLayout.setOnClickListener(messageClickListener);
			} else if ("专区".equals(type)) {
				this.urlMap.put("prefecture_url", url);
				this.prefectureLayout.setVisibility(View.VISIBLE);
				this.prefectureText.setOnClickListener(prefectureClickListener);
				this.prefectureIcon.setOnClickListener(prefectureClickListener);
				this.prefectureLayout.setOnClickListener(prefectureClickListener);
			} else if ("论坛".equals(type)) {
				this.urlMap.put("forum_url", url);
				this.forumLayout.setVisibility(View.VISIBLE);
				this.forumText.setOnClickListener(forumClickListener);
				this.forumIcon.setOnClickListener(forumClickListener);
				this.forumLayout.setOnClickListener(forumClickListener);
			} else if ("推荐".equals(type)) {
				this.urlMap.put("recommend_url", url);
				this.recommendLayout.setVisibility(View.VISIBLE);
				this.recommendText.setOnClickListener(recommendClickListener);
				this.recommendIcon.setOnClickListener(recommendClickListener);
				this.recommendLayout.setOnClickListener(recommendClickListener);
			} else if ("客服".equals(type)) {
				this.customerLayout.setVisibility(View.VISIBLE);
				this.customerText.setOnClickListener(customerClickListener);
				this.customerIcon.setOnClickListener(customerClickListener);
				this.customerLayout.setOnClickListener(customerClickListener);
			}
		}
	}

	private View.OnClickListener accountClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openAccount();
			//进入账号中心 语句
			Statistics.getInstance().onEventId("12");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_account_statistic");
		}
	};

	/**
	 * Opens no page: hides the floating window, closes the popup if present, then restarts the
	 * hide timer.
	 */
	private void openAccount() {
		this.hidePlatformWindow();
		
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			popupShowing = false;
		}
		scheduleHide();
	}

	/**
	 * Passes the row's label and the URL that setupMenu stored for it.
	 */
	private View.OnClickListener messageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openContainerPage("消息",
					SuspensionWindow.this.urlMap.get("message_url"));
			//消息统计点
			Statistics.getInstance().onEventId("13");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_message_statistic");
		}
	};

	private View.OnClickListener prefectureClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openContainerPage("专区",
					SuspensionWindow.this.urlMap.get("prefecture_url"));
			//专区统计点
			Statistics.getInstance().onEventId("11");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_prefec_statistic");
		}
	};

	private View.OnClickListener forumClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openContainerPage("论坛",
					SuspensionWindow.this.urlMap.get("forum_url"));
			//论坛统计点
			Statistics.getInstance().onEventId("14");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_forum_statistic");
		}
	};

	private View.OnClickListener recommendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openContainerPage("推荐",
					SuspensionWindow.this.urlMap.get("recommend_url"));
			//推荐统计点
			Statistics.getInstance().onEventId("15");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_recommend_statistic");
		}
	};

	private View.OnClickListener customerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SuspensionWindow.this.openCustomer();
			//客服统计点
			Statistics.getInstance().onEventId("16");
			Statistics.getInstance().onEvent(SuspensionWindow.this.context, "cp_customer_statistic");
		}
	};

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start may come from a non-Activity context. The
	 * activity receives the label, the url and function code 3001 through
	 * DkPlatform.invokeActivity; the popup is then closed and the hide timer restarted.
	 */
	private void openContainerPage(String tips, String url) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("tips", tips);
		intent.putExtra("url", url);
		intent.putExtra("function_code", 3001);
		DkPlatform.invokeActivity(context, intent, null);
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			popupShowing = false;
		}
		scheduleHide();
	}

	/**
	 * Same launch as openContainerPage but with function code 4001 and no tips or url extras.
	 */
	private void openCustomer() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKContainerActivity.class);
		intent.putExtra("function_code", 4001);
		DkPlatform.invokeActivity(context, intent, null);
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
			popupShowing = false;
		}
		scheduleHide();
	}
	
	public void hidePlatformWindow() {
		hide();
	}

	/**
	 * Reads the live visibility of rootLayout, so it needs attach to have built the window and
	 * destroy not to have run. A show or hide already posted but not yet handled is not reflected.
	 */
	public boolean isVisible() {
		if (this.rootLayout.getVisibility() == View.VISIBLE) {
			this.visible = true;
		} else {
			this.visible = false;
		}
		return this.visible;
	}

	/**
	 * Posts the change instead of setting visibility directly, so the view is touched only on
	 * uiHandler's thread.
	 */
	public void show() {
		if (!isVisible()) {
			this.uiHandler.sendEmptyMessage(1);
		}
	}

	public void hide() {
		if (isVisible()) {
			this.uiHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * After this, floatIcon and rootLayout are null while the instance stays, so any later call
	 * on it that uses them throws.
	 */
	public void destroy() {
		// Resource 0 clears the icon's drawable before the reference is dropped.
		floatIcon.setImageResource(0);
		floatIcon = null;
		if(menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
		
		rootLayout.removeAllViews();
		// Takes the overlay off screen; the popup is dismissed before this so it does not outlive
		// its anchor window.
		windowManager.removeView(rootLayout);
		rootLayout = null;
		windowManager = null;
	}

	/**
	 * The timer is only set for a logged-in user. A pending hide is removed first, so only one
	 * stays queued.
	 */
	private void scheduleHide() {
		if(SessionManager.getInstance().getCurrentUserInfo() != null) {
			this.handler.removeCallbacks(hideRunnable);
			this.handler.postDelayed(hideRunnable, hideDelay);
		}
	}

	/**
	 * Unlike scheduleHide, removes the pending hide whether or not a user is logged in.
	 */
	public void cancelHide() {
		this.handler.removeCallbacks(hideRunnable);
	}
}
