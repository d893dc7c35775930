/*
 * Puts a draggable logo into the activity's window and drives it from touches. attachItem builds
 * the window parameters, restores the saved position and side from PrefsStore, and calls
 * addToWindow. addToWindow picks the red-dot state, builds a fresh container, fills it in
 * refreshContent, and then adds it to the WindowManager. That last step only happens when the
 * activity is registered in ExitDialogHelper.activityMap. The two touch listeners move the window
 * and snap it to a side on release, and a small movement counts as a tap that opens a popup or a
 * page. scheduleHide posts the inherited hideRunnable, and release tears everything down.
 */
package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuspensionController extends SuspendLogoBase{
	
	
	
	LinearLayout container;
	DKCrossRecommendData suspendItem;
	DKSuspensionView suspensionView;
	SuspendPopupWindow popupWindow;
	Activity activity;
	private WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	private Display display;
	// 表示 左右 贴边
	boolean leftSide = true;
	
	/**
	 * Preference key under which leftSide is stored; it is read in attachItem and written after a
	 * logo release.
	 */
	private final String leftRegionKey = "logoleftregion";
	
	/** 为 true 表示本次触摸是拖动而不是点击 */
	boolean clickConsumed = false;
	/**
	 * A MOVE shifts the window only when it is more than 5 px past the last applied point on
	 * either axis. For example, a 6 px step gives 6 - 5 = 1 > 0 and moves the window, while a 5 px
	 * step gives 0 and does not.
	 */
	private static final int EDGE_THRESHOLD = 5;
	private float downRawX;
	private float downRawY;
	
	
	private float lastRawX=0f;
	private float lastRawY=0f;
	int activityType;
	private LayoutInflater inflater;
	/**
	 * Touch x inside the view at DOWN; MOVE subtracts it from the raw x, so the window keeps the
	 * same grab point under the finger.
	 */
	private int touchOffsetX;
	
	private boolean showSuspension;
	private boolean dragging;
	/**
	 * scheduleHide returns without posting while this is false.
	 */
	private boolean touchActive = true;
	
	/**
	 * Whether the red dot should be shown for this item; cleared by the first click of the day.
	 */
	boolean showRedDot = false;
	
	/**
	 * Reused buffer for getLocationOnScreen in the click listener.
	 */
	int [] location = new int[2];

	public SuspensionController(Context context) {
		
		super(context);
		// The context has to be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;

	}
	
	public void attachItem(DKCrossRecommendData item) {
		if(activity == null){
			return;
		}
		this.suspendItem = item;
		// Replaces the handler made in the constructor; release and scheduleHide use this one.
		handler = new Handler();
		windowManager = activity.getWindowManager();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = windowManager.getDefaultDisplay();
		
		layoutParams = new WindowManager.LayoutParams();
		// With LEFT | CENTER_VERTICAL gravity, x is measured from the left edge and y is an offset
		// from the vertical centre.
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the logo reach the
		// activity underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		
		// The position is stored as strings and applied only when there are exactly two parts;
		// parseInt throws on text that is not a number.
		String[] logoPosition = PrefsStore.getInstance(activity).getLogoPosition();
		leftSide = PrefsStore.getInstance(activity).getBoolean(leftRegionKey);
		
		if (logoPosition != null && logoPosition.length == 2) {
			layoutParams.x = Integer.parseInt(logoPosition[0]);
			layoutParams.y = Integer.parseInt(logoPosition[1]);
		}
		
		addToWindow(item);
	}
	
	private void addToWindow(DKCrossRecommendData item) {
		applyItem(item);
		refreshContent(item);
		// The container is added only when the activity's local class name maps to a registered
		// activity; otherwise nothing is attached and no suspension view is inflated.
		if(ExitDialogHelper.activityMap != null){
			Activity registeredActivity = ExitDialogHelper.activityMap.get(activity.getLocalClassName());
			if(registeredActivity != null && activity != null){
				windowManager.addView(container, layoutParams);
				inflateSuspensionView(item);
			}
		}
	
	}
	
	/**
	 * Shows the right dot when icon mode is 0 and the stored channel code differs from today's
	 * "dd" value. For example, stored "05" and today "06" shows the dot, while a match hides it
	 * and clears showRedDot.
	 */
	private void applyItem(DKCrossRecommendData item) {
		viewType = item.getSuspendShowType();
		activityType = item.getFlagLotteryDraw();
		showRedDot = item.getSuspensionIconMode() == 0 ? true : false;
		if(!PrefsStore.getInstance(activity).getChannelCode().equals(DateUtils.formatDate("dd"))){
			if(showRedDot){
				rightRedDotImage.setVisibility(View.VISIBLE);
			}else{
				rightRedDotImage.setVisibility(View.GONE);
				
			}
		}else{
			rightRedDotImage.setVisibility(View.GONE);
			showRedDot = false;
		}

		// A new container is made on every call; layout params -1, -1 are MATCH_PARENT.
		container = new LinearLayout(activity);
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		container.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Rebuilds the container's children and chooses its touch listener. Having items means
	 * itemCount > 0, or viewType 2 with a non-empty page URL. With items, lottery enabled and an
	 * extraView, the logo sits at 0 and extraView at 1. With items only, the container holds the
	 * logo. With no items but lottery enabled and an extraView, it holds extraView alone.
	 * Otherwise FloatHelper is attached instead.
	 */
	final void refreshContent(DKCrossRecommendData item) {
		
		if(container == null || activity == null){
			return;
		}
		
		// This runs again on each DOWN and after the lottery callback, so the old children are
		// cleared before logoLayout and extraView are added back.
		container.removeAllViews();
		itemCount = item.getCommonGamesList().size();
		showSuspension = PlatformApiImpl.getInstance().isLotteryEnabled();
		
		// Resets the collapsed icon to the left version; scheduleHide later picks the icon for the
		// current side.
		lastIconRes = R.getDrawableId(activity, "dk_suspension_left_window_normal_last");
		// extraView is static and is only replaced for activityType 1 or 2; for any other type it
		// keeps whatever an earlier call set.
		if (activityType == 1) {
			extraView = inflater.inflate(R.getLayoutId(activity, "dk_su_lottery_view"), null);
		}else if(activityType == 2){
			extraView = inflater.inflate(R.getLayoutId(activity, "dk_su_seckill_view"), null);
		}
		
		if ((itemCount>0 || (viewType == 2 && item.getSuThreePageUrl()!=null && !item.getSuThreePageUrl().equals("") )) && showSuspension && extraView!=null) {
			container.setOnTouchListener(logoTouchListener);
			container.addView(logoLayout, 0);
			if (activityType == 1 || activityType == 2) {
				extraView.setOnTouchListener(containerTouchListener);
				container.addView(extraView,1);
			}
			
		}else if((itemCount>0 || (viewType == 2 && item.getSuThreePageUrl()!=null && !item.getSuThreePageUrl().equals("") ))){
			container.setOnTouchListener(logoTouchListener);
			container.addView(logoLayout,0);
			
		}else if(showSuspension && extraView!=null){
			if (activityType == 1 || activityType == 2) {
				container.setOnTouchListener(containerTouchListener);
				container.addView(extraView,0);
			}
		}else{	
			FloatHelper.getInstance().attach(activity);
		}
	}

	
	/**
	 * viewType 0 binds the left layout and 1 binds the second layout. Any other value leaves
	 * suspensionView unchanged. The hide timer is then started, so the logo collapses after
	 * hideDelay (4000 ms) unless it is touched.
	 */
	public void inflateSuspensionView(DKCrossRecommendData item) {
		
		if(viewType == 0){
			suspensionView = (DKSuspensionView) inflater.inflate(R.getLayoutId(activity, "dk_suspension_left_view"), null);
			suspensionView.bindLeft(this, item);		
		}else if(viewType == 1){
			suspensionView = (DKSuspensionView) inflater.inflate(R.getLayoutId(activity, "dk_suspension_view2"), null);
			suspensionView.bindRight(this, item);			
		}
		scheduleHide();
	}
	
	/**
	 * Joins the game names with commas and reports them under an event chosen by viewType. The app
	 * event is sent whenever the list is non-empty, even when the network check fails.
	 */
	final void reportShow() {		
		if (suspendItem != null) {
			List items = suspendItem.getCommonGamesList(); 
			if (items != null && items.size() > 0) {									
				if(NetworkUtil2.isNetworkAvailable()){
					StringBuffer sb = new StringBuffer();
					Map reportMap = new HashMap();
					for (int i = 0,size = items.size();i < size; i++) {
						RecommendGameData recomItem = (RecommendGameData) items.get(i);
						String gamename = recomItem.getGameName();
						sb.append(gamename).append(",");
						reportMap.put("game" + i, gamename);
					}
					String gamenameStr = sb.toString();
					// Strips the trailing comma: names A and B build "A,B," and become "A,B". The
					// non-empty check guarantees at least one comma.
					gamenameStr = gamenameStr.substring(0,gamenameStr.length()-1);
					if(viewType==0){
						StatisticsManager.getInstance().reportEvent("statistics_recommend_game_show", gamenameStr, "", 1);
					}else{
						StatisticsManager.getInstance().reportEvent("statistics_suspend2_show", gamenameStr, "", 1);
					}				 	
				}				
				StatisticsManager.getInstance().reportAppEvent(activity, "10002", DKSingleSDKSettings.SDK_APPID);
			}
		}
	}
	
	/**
	 * Cancels pending hides, removes the container from the window and clears its children.
	 */
	public void release() {
		
		if(popupWindow!=null){
			popupWindow.dismiss();
			popupWindow=null;
		}
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
		}
		if (container != null) {
			// removeView runs only when the container has a parent, which covers a container that
			// addToWindow never added.
			if (windowManager != null && container.getParent() != null) {
				windowManager.removeView(container);
			}
			container.removeAllViews();
			container = null;
			if (windowManager != null) {
				windowManager = null;
			}
		}
	}
	
	
	/**
	 * Handles touches on extraView, or on the container when extraView is its only child.
	 * v.onTouchEvent runs first, and its result is returned for any action not handled below. When
	 * there are items, DOWN and MOVE are consumed without dragging, and UP acts as a tap.
	 */
	private OnTouchListener containerTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean scrollPending = v.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchActive=true;
				
				// Same items test as refreshContent; it needs suspendItem to be non-null.
				if(itemCount>0 || (viewType==2 && suspendItem.getSuThreePageUrl()!=null && !suspendItem.getSuThreePageUrl().equals(""))){
					return true;
				}
	
				// A DOWN that arrives while a drag is already in progress does not restart it.
				if (!showSuspension || dragging) {
					
					break;
				}
				
				dragging = true;
				clickConsumed = false;
				touchOffsetX = (int) event.getX();
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
			
				refreshContent(suspendItem);
				break;
			case MotionEvent.ACTION_UP:

				if(itemCount>0 || (viewType==2 && suspendItem.getSuThreePageUrl()!=null && !suspendItem.getSuThreePageUrl().equals(""))){
					clickConsumed=false;
					// clickConsumed is reset so extraClickListener does not return early.
					extraClickListener.onClick(extraView);	
					
					scheduleHide();
					break;
				}
				
				if (!showSuspension || !dragging) {
					break;
				}
				
				dragging = false;
				int upRawX = (int) event.getRawX();
				int upRawY = (int) event.getRawY();

				int[] location = new int[2];
				container.getLocationOnScreen(location);
				int locationX = location[0];
				// A jump of at least half the screen width since the last applied MOVE (540 px on
				// a 1080 px screen) snaps by the container's current x instead. This branch
				// returns false and skips tap detection and scheduleHide.
				if (Math.abs(upRawX - lastRawX) >= display.getWidth() / 2) {
					if (locationX < display.getWidth() / 2) {
						layoutParams.x = 0;
						leftSide = true;
						
					}else{
						leftSide = false;
					}
					
					windowManager.updateViewLayout(v, layoutParams);
					return false;
				}
				
				// Otherwise the side comes from the release point: left of the middle sets x to 0,
				// and right of it sets x to the display width.
				if (upRawX < display.getWidth() / 2) {
					layoutParams.x = 0;
					leftSide = true;
				} else {
					layoutParams.x = display.getWidth();
					leftSide = false;
				}
				// The slop is one eighth of extraView's size; a 120 px wide view gives 15 px.
				// Total movement from DOWN at or beyond the slop on either axis counts as a drag,
				// and anything less is a tap.
				int dxSlop = extraView.getWidth() / 8;
				int dySlop = extraView.getHeight() / 8;
				if (Math.abs(upRawX - downRawX) >= dxSlop
						|| Math.abs(upRawY - downRawY) >= dySlop) {
					clickConsumed = true;
				} else {
					clickConsumed = false;
					extraClickListener.onClick(extraView);	
					scheduleHide();
				}
				windowManager.updateViewLayout(v, layoutParams);	
				
				if(itemCount<=0 && (viewType!=2 || suspendItem.getSuThreePageUrl()==null || suspendItem.getSuThreePageUrl().equals(""))){
					if (showSuspension) {
						extraView.setVisibility(View.VISIBLE);
					}
					
				}else{
					lastIconRes = leftSide ? R.getDrawableId(activity, "dk_suspension_left_window_normal_last") : R.getDrawableId(activity, "dk_suspension_right_window_normal_last");
					extraView.setVisibility(View.VISIBLE);
				}
				
				scheduleHide();
				break;
			case MotionEvent.ACTION_MOVE:
				if(itemCount>0 || (viewType==2 && suspendItem.getSuThreePageUrl()!=null && !suspendItem.getSuThreePageUrl().equals(""))){
					return true;
				}
				
				if (!showSuspension || !dragging) {
					break;
				}
				int moveRawX = (int) event.getRawX();
				int moveRawY = (int) event.getRawY();

				float lastDerX = Math.abs(moveRawX - lastRawX) - EDGE_THRESHOLD;
				float lastDerY = Math.abs(moveRawY - lastRawY) - EDGE_THRESHOLD;

				if (lastDerX > 0.0f || lastDerY > 0.0f) {
					layoutParams.x = moveRawX - touchOffsetX;
					layoutParams.y += (int) (moveRawY - lastRawY);
					windowManager.updateViewLayout(v, layoutParams);
					lastRawX = moveRawX;
					lastRawY = moveRawY;
					clickConsumed = true;
				} else {
					clickConsumed = false;
				}
				break;
			default:
				return scrollPending;
			}
			// Returns true after a drag so the event is consumed, and false after a tap.
			return clickConsumed;
		}
	};
	
	/** 非 extraView 区域的触摸处理 */
	private OnTouchListener logoTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean scrollPending = v.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While the logo is pressed, the dot is moved back to the right image.
				if(showRedDot){
					redDotImage.setVisibility(View.GONE);
					rightRedDotImage.setVisibility(View.VISIBLE);
				}
				touchActive=true;
				clickConsumed = false;
				touchOffsetX = (int) event.getX();
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				if (activity != null) {
					// Cancels the pending hide so the logo does not collapse mid-touch, then shows
					// the start icon.
					handler.removeCallbacks(hideRunnable);
				}
				logoImage.setImageResource(R.getDrawableId(activity, "dk_suspension_start_normal_05"));
				refreshContent(suspendItem);
				
				break;
			case MotionEvent.ACTION_UP:
				
				int upRawX = (int) event.getRawX();
				int upRawY = (int) event.getRawY();

				int[] location = new int[2];
				container.getLocationOnScreen(location);
				int locationX = location[0];
				if (Math.abs(upRawX - lastRawX) >= display.getWidth() / 2) {
					if (locationX < display.getWidth() / 2) {
						layoutParams.x = 0;
						leftSide = true;
						
					}else{
						leftSide = false;
					}
					
					windowManager.updateViewLayout(v, layoutParams);
					return false;
				}
				
				if (upRawX < display.getWidth() / 2) {
					layoutParams.x = 0;
					leftSide = true;
				} else {
					layoutParams.x = display.getWidth();
					leftSide = false;
				}
				// Tap slop here is one eighth of the logo image's size.
				int dxSlop = logoImage.getWidth() / 8;
				int dySlop = logoImage.getHeight() / 8;
				if (Math.abs(upRawX - downRawX) >= dxSlop
						|| Math.abs(upRawY - downRawY) >= dySlop) {
					clickConsumed = true;
				} else {
					clickConsumed = false;
					// A tap on the expanded logo opens it. A tap after hideRunnable collapsed it
					// (logoVisible false) only marks it visible again, so the next tap opens it.
					if(logoVisible){
						containerClickListener.onClick(container);
					}else if(!logoVisible){
						logoVisible = true;
					}
					
				}
				windowManager.updateViewLayout(v, layoutParams);	
				
				if(itemCount<=0 && (viewType!=2 || suspendItem.getSuThreePageUrl()==null || suspendItem.getSuThreePageUrl().equals(""))){
					if (showSuspension && extraView != null) {
						
						extraView.setVisibility(View.VISIBLE);
					}
					
					
				}else{
					lastIconRes = leftSide ? R.getDrawableId(activity, "dk_suspension_left_window_normal_last") : R.getDrawableId(activity, "dk_suspension_right_window_normal_last");
					if(extraView != null){
						extraView.setVisibility(View.VISIBLE);
					}
				}
				
				scheduleHide();
				
				// Position and side are saved after each release that reaches this point; the
				// half-screen-jump branch above returns before saving.
				PrefsStore.getInstance(activity).saveLogoPosition(String.valueOf(layoutParams.x), String.valueOf(layoutParams.y));
				PrefsStore.getInstance(activity).putBoolean(leftRegionKey, leftSide);
				
				break;
			case MotionEvent.ACTION_MOVE:
				// Unlike containerTouchListener, there is no dragging guard here, so every MOVE
				// past the threshold moves the window.
				int moveRawX = (int) event.getRawX();
				int moveRawY = (int) event.getRawY();

				float lastDerX = Math.abs(moveRawX - lastRawX) - EDGE_THRESHOLD;
				float lastDerY = Math.abs(moveRawY - lastRawY) - EDGE_THRESHOLD;

				if (lastDerX > 0.0f || lastDerY > 0.0f) {
					layoutParams.x = moveRawX - touchOffsetX;
					layoutParams.y += (int) (moveRawY - lastRawY);
					windowManager.updateViewLayout(v, layoutParams);
					lastRawX = moveRawX;
					lastRawY = moveRawY;
					clickConsumed = true;
				} else {
					clickConsumed = false;
				}
				break;
			default:
				return scrollPending;
			}
			return clickConsumed;
		}
	};
	
	/**
	 * The hide timer is restarted even when no popup was open.
	 */
	public void dismissPopup() {
		if(popupWindow!=null){			
			popupWindow.dismiss();
			popupWindow=null;
			popupShowing=false;
		}
		scheduleHide();
	}
	/**
	 * Returns when there is no activity or touchActive is false. An earlier post is removed first,
	 * so only one hide is pending at once.
	 */
	final void scheduleHide() {
		if(activity == null || !touchActive){
			return;
		}
		// Picks the collapsed icon for the current side so hideRunnable shows the matching one.
		lastIconRes = leftSide ? R.getDrawableId(activity, "dk_suspension_left_window_normal_last") : R.getDrawableId(activity, "dk_suspension_right_window_normal_last");
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, hideDelay);
	}
	
	
	/**
	 * Does nothing after a drag. Otherwise viewType 0 or 1 opens the popup, and viewType 2 starts
	 * DKRecommendActivity with the page URL.
	 */
	private View.OnClickListener containerClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(clickConsumed){
				return;
			}
			
			// The first click clears the dot. Storing the day below makes applyItem hide the dot
			// on later attaches until the day value changes.
			if(showRedDot){
				redDotImage.setVisibility(View.GONE);
				rightRedDotImage.setVisibility(View.GONE);
				showRedDot = false;
			}
			if(!DateUtils.formatDate("dd").equals(PrefsStore.getInstance(activity).getChannelCode())){
				PrefsStore.getInstance(activity).saveChannelCode(DateUtils.getCurrentDate("dd"));
			}
			// 0和1 是弹窗状态
			if(viewType==0 || viewType==1){
				// Only one popup is created while one is showing.
				if(popupWindow == null || !popupWindow.isShowing()){
					popupShowing=true;
					
					popupWindow = new SuspendPopupWindow(activity, suspensionView);
					popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
					popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					// The background, together with outside-touchable and focusable, lets a touch
					// outside the popup dismiss it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.setTouchInterceptor(popupTouchListener);
					container.getLocationOnScreen(location);
					
					// On the left side the popup is placed one logo width in from the left; on the
					// right side it uses Gravity.RIGHT. Both use the window's y.
					if (leftSide) {
						popupWindow.showAtGravity(v, Gravity.NO_GRAVITY, v.getWidth(), layoutParams.y);
					}else{
						popupWindow.showAtGravity(v, Gravity.RIGHT, v.getWidth(), layoutParams.y);
					}
					
					
					
					suspensionView.setOnClickListener(suspensionClickListener);
					// Clearing popupShowing on dismiss lets hideRunnable collapse the logo again.
					popupWindow.setOnDismissListener(new SuspendPopupWindow.DismissListener() {
						@Override
						public void onDismiss() {
							popupShowing=false;
							scheduleHide();
						}
					});
					
					scheduleHide();
					reportShow();
				}			
			}else if(viewType==2){	// 2是跳转状态
				
				String pageUrl = suspendItem.getSuThreePageUrl();
				if(pageUrl!=null && !pageUrl.equals("")){
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(activity, DKRecommendActivity.class);
					intent.putExtra("su_three_pageurl", pageUrl);
					activity.startActivity(intent);
				
				}
			}			
		}
	};
	
	/**
	 * Ignores rapid repeat clicks and taps that were drags, and closes any popup first.
	 * activityType 1 opens the lottery and rebuilds the content in its callback; activityType 2
	 * opens a non-empty seckill URL.
	 */
	private OnClickListener extraClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(ClickThrottle.isRapidClick()){
				return;
			}
			
			if(clickConsumed){
				return;
			}
			dismissPopup();
			if(activityType ==1){
				PlatformApiImpl.getInstance().openLottery(new IDKSDKCallBack(){

					@Override
					public void onResponse(String data) {
						refreshContent(suspendItem);
					}
										
				});
				
	 		} else if (activityType == 2) {
	 			String url = suspendItem.getSeckillUrl();
	 			if(url!=null && !url.equals("")){
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(activity, DKRecommendActivity.class);
					intent.putExtra("seckill_url", url);
					activity.startActivity(intent);
				
				}
	 		
	 		}
		}
		
	};
	
	/**
	 * Each DOWN inside the popup restarts the hide timer; returning false lets the popup handle
	 * the event normally.
	 */
	OnTouchListener popupTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scheduleHide();
			}
			return false;
		}
	};
	
	/**
	 * Closes the popup, restarts the hide timer, and shows the logo again if it was GONE.
	 */
	OnClickListener suspensionClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg) {
			if(popupWindow!=null){		
				popupWindow.dismiss();
				popupWindow=null;
				popupShowing=false;
				scheduleHide();
			}
			if(logoImage.getVisibility()==View.GONE){
				logoImage.setVisibility(View.VISIBLE);
			}
		}
	};
	
}
