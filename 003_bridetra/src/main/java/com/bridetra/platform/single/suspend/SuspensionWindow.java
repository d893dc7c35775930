/*
 * Shows a draggable floating icon in its own system window and opens a recommendation popup when
 * the icon is tapped. show() must run first: it builds the window parameters, and initView()
 * creates the container with the icon, inflates the popup content and adds the container to the
 * WindowManager. The touch listener moves the window, snaps it to an edge on release and treats
 * small movements as a tap, which the click listener turns into a popup plus statistics events.
 * Touches, popup presses and dismissals restart one delayed auto-hide task, and getInstance()
 * lazily creates and then keeps returning the same instance.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuspensionWindow extends SuspensionWindowBase {

	// 屏幕显示参数
	private float lastRawX = 0.0f, lastRawY = 0.0f;
	/**
	 * Touch position inside the view at ACTION_DOWN; subtracting downX from the raw x keeps the
	 * finger over the same spot of the icon while dragging.
	 */
	private int downX, downY;
	/**
	 * Raw screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float rawDownX, rawDownY;
	/**
	 * Edge the icon last snapped to; it picks the popup offset and the button selector.
	 */
	private boolean leftSide = true;
	/**
	 * When true, the click listener does nothing and onTouch consumes the event.
	 */
	private boolean dragging = false;

	private Context context = null; // 上下文
	private Display display = null; // 屏幕显示接口
	private DKSuspensionView suspensionView = null; // 浮层内容

	private ViewGroup container = null; // 自定义窗口
	private LayoutInflater inflater;
	private WindowManager windowManager = null; // 窗口管理器

	private WindowManager.LayoutParams layoutParams;
	private SuspensionPopup popup;
	private boolean visible = true;
	private static SuspensionWindow instance = null;
	
	private final static String TAG = "DKSuspensionWindow";

	private final static int MSG_SHOW = 1; // 显示
	private final static int MSG_HIDE = 2; // 隐藏
	/**
	 * Minimum raw movement in pixels, measured from the last applied position, before a MOVE
	 * shifts the window.
	 */
	private final static int TOUCH_SLOP = 5;
	/**
	 * Reused by the click listener to read the container's screen position; ACTION_UP uses its own
	 * local array.
	 */
	private int[] location = new int[2];

	// 自定义消息处理
	private Handler handler = new Handler() {

		// Both cases skip a null container, which is the state before show() and after destroy().
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SHOW: // 弹出
			{
				if (container != null) {
					container.setVisibility(View.VISIBLE);
				}
			}
				break;

			case MSG_HIDE: // 隐藏
			{
				if (container != null) {
					container.setVisibility(View.GONE);
				}
			}
				break;
			}
		}
	};

	// 事件监听
	private final OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The container's own touch handling runs first, but its result is returned only for
			// actions other than DOWN, MOVE and UP.
			boolean result = view.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				dragging = false;

				// 拖动起始点
				downX = (int) event.getX();
				downY = (int) event.getY();
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				rawDownX = event.getRawX();
				rawDownY = event.getRawY();

				// 取消自动隐藏
				if (context != null) {
					// A timer set earlier must not hide the icon while it is being touched; the
					// release restarts it.
					delayHandler.removeCallbacks(autoHideTask);
				}

				iconView
						.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspend_icon_normal"));
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				int curX, curY;

				curX = (int) event.getRawX();
				curY = (int) event.getRawY();

				// Movements of 5 px or less leave the window still and clear dragging, so jitter
				// does not count as a drag.
				if (Math.abs(curX - lastRawX) > TOUCH_SLOP
						|| Math.abs(curY - lastRawY) > TOUCH_SLOP) {
					layoutParams.x = curX - downX;
					// With CENTER_VERTICAL gravity, y is an offset from the screen's vertical
					// centre rather than an absolute position, so the raw delta is added instead
					// of assigning curY.
					layoutParams.y += (curY - lastRawY);
					windowManager.updateViewLayout(view, layoutParams);

					lastRawX = curX;
					lastRawY = curY;

					dragging = true;
				} else {
					dragging = false;
				}
			}
				break;

			case MotionEvent.ACTION_UP: {
				// 窗口吸边
				int curX = (int) event.getRawX(), curY = (int) event.getRawY();

				int[] location = new int[2];
				container.getLocationOnScreen(location);
				int left = location[0];

				// 剧烈移动直接到两边
				if (Math.abs(curX - lastRawX) >= display.getWidth() / 2) {
					if (left < display.getWidth() / 2) {
						layoutParams.x = 0;
						leftSide = true;
					} else {
						leftSide = false;
					}

					windowManager.updateViewLayout(view, layoutParams);
					return false;
				}

				// Otherwise the release point picks the edge: on a 1080 px wide display, curX 700
				// is not below 540, so x becomes 1080 and the icon goes right.
				if (curX < display.getWidth() / 2) {
					layoutParams.x = 0;
					leftSide = true;
				} else {
					layoutParams.x = display.getWidth();
					leftSide = false;
				}

				// 短距离拖动
				int viewWidth = iconView.getWidth();
				int viewHeight = iconView.getHeight();
				// 当前位移超过1/8不单纯认为是点击
				if (Math.abs(curX - rawDownX) >= (viewWidth /8)
						|| Math.abs(curY - rawDownY) >= (viewHeight /8)) {
					dragging = true;
				} else {
					// 直接触发点击
					dragging = false;
					clickListener.onClick(container);
				}

				// 更新位置
				windowManager.updateViewLayout(view, layoutParams);

				buttonSelector = (leftSide ? ResourceUtil.getDrawableId(
						context, "dk_suspension_btn_left_selector")
						: ResourceUtil.getDrawableId(context,
								"dk_suspension_btn_right_selector"));

				// 自动隐藏
				scheduleAutoHide();
			}
				break;

			default:
				return result;
			}

			// A drag consumes the event; a tap returns false.
			return dragging;
		}
	};

	private OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves a long press unconsumed.
			return false;
		}
	};

	// 点击触发弹出浮层
	private final OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tap path in onTouch clears this flag before calling here, so only clicks after a
			// drag are ignored.
			if (dragging) {
				return;
			}
			// A popup already showing is left alone, so repeated taps do not stack popups.
			if (popup == null || !popup.isShowing())
			{
				// Static flag from the base class; closePopupListener and dismissPopup() clear it
				// again.
				SuspensionWindowBase.popupShowing = true;
				popup = new SuspensionPopup(context, suspensionView);
				popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
				popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				// With a background set and outside touches allowed, a touch outside the popup
				// dismisses it.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				// 点击任何区域允许隐藏
				popup.setOutsideTouchable(true);
				popup.setTouchInterceptor(popupTouchListener);

				int containerHeight = container.getHeight();
				int listHeight = dpToPx(context, 81);
				// Half the difference between the 81 dp list height and the container height: at
				// density 2 with a 100 px container, (162 - 100) / 2 = 31. The two location[1]
				// terms below cancel, leaving minus offsetY.
				int offsetY = (listHeight - containerHeight) / 2;
				container.getLocationOnScreen(location);

				// The left side passes the anchor width, the right side passes minus 235 dp in
				// that position instead.
				if (leftSide) {
					popup.showAsDropDown(v, 0, v.getWidth(), location[1]
							- offsetY - location[1]);
				} else {
					popup.showAsDropDown(v, 0,
							0 - dpToPx(context, 235), location[1]
									- offsetY - location[1]);
				}
				
				// Tapping the popup content closes it through closePopupListener.
				suspensionView.setOnClickListener(closePopupListener);
				
				// 重置消失计时
				scheduleAutoHide();

				// 推荐游戏展示统计
				CrossRecommendData recommendData = DKPlatformController
						.getInstance().getRecommendData();
				
				if (recommendData != null) {
					List<GameItem> list = (List<GameItem>) recommendData
							.getGames();
					// Nothing is sent for a missing or empty game list; the "10002" event goes out
					// even without network, the two name events only with it.
					if (list != null && list.size() > 0) {
						if (NetworkUtil.isNetworkAvailable()) {
							StringBuffer strBuff = new StringBuffer();
							Map<String,String> pMap = new HashMap<String,String>();
							for (int i = 0, size = list.size(); i < size; ++i) {
								String gameName = list.get(i).getName();
								strBuff.append(gameName).append(",");
								pMap.put("game"+i, gameName);
							}
							String eventValue = strBuff.toString();
							int endIx = eventValue.length();
							// Drops the trailing comma, present because the list is non-empty:
							// names A and B build "A,B," and become "A,B", with the map holding
							// game0=A and game1=B.
							eventValue = eventValue.substring(0, endIx - 1);
							StatisticsManager.getInstance().onEvent(
									"statistics_recommend_game_show",
									eventValue, "", 1);
							StatisticsManager.getInstance().onEvent(context,
									"td_suspen_show", "suspen window show games.", pMap);
						}
						StatisticsManager.getInstance().onEvent(context,
								"10002", DKSingleSDKSettings.SDK_APPID);
					}
				}
			}
		}
	};

	private OnTouchListener popupTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press inside the popup restarts the auto-hide timer; returning false leaves the
			// touch to the popup's normal handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 重置消失计时
				scheduleAutoHide();
			}

			return false;
		}
	};
	
	private OnClickListener closePopupListener  = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (popup != null) {
				popup.dismiss();
				popup = null;
				popupShowing = false;
				// 重置消失计时
				scheduleAutoHide();
			}
			
			if (iconView.getVisibility() == View.GONE) {
                iconView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public SuspensionWindow(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static SuspensionWindow getInstance(Context context) {
		if (instance == null) {
			instance = new SuspensionWindow(context);
		}
		return instance;
	}

	// 初始化并显示悬浮窗
	public void show(CrossRecommendData gameParams) {
		// With a null context nothing is built; isVisible(), showView(), hideView() and destroy()
		// read container, and cancelAutoHide() uses delayHandler, so show() must have run first.
		if (context != null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();

			layoutParams = new WindowManager.LayoutParams();
			// LEFT gravity makes x the distance from the left edge, and CENTER_VERTICAL makes y an
			// offset from the centre, which the touch code relies on.
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			// Not focusable and not touch-modal, so key input and touches outside the icon reach
			// the windows behind it.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

			initView(gameParams);
		}
	}
	
	// dp to px
	public int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 81 dp at density 1.5 gives 121.5 + 0.5 =
		// 122 px.
		return (int) (dp * scale + 0.5f);
	}

	// 生成浮层视图
	private void initView(CrossRecommendData gameParams) {
		container = new LinearLayout(context);
		delayHandler = new Handler();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		iconView = new ImageView(context);
		iconView.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspend_icon_normal"));

		suspensionView = (DKSuspensionView) inflater.inflate(
				ResourceUtil.getLayoutId(context, "dk_suspension_left_view"), null);

		container.setOnTouchListener(touchListener);
		container.setOnLongClickListener(longClickListener);
		buttonSelector = ResourceUtil.getDrawableId(context,
				"dk_suspension_btn_left_selector");

		container.addView(iconView, 0);

		// The touch code later updates this same layoutParams object through updateViewLayout.
		windowManager.addView(container, layoutParams);

		bindGames(gameParams);
	}

	private void bindGames(CrossRecommendData gameParams) {
		suspensionView.init(this, gameParams);
	}

	public boolean isVisible() {
		// Visibility is read afresh each call; the field only caches the last answer.
		if (container.getVisibility() == View.VISIBLE) {
			visible = true;
		} else {
			visible = false;
		}
		return visible;
	}

	public void showView() {
		if (!isVisible()) {
			// Posts only when the state would change; the change itself happens later in handler.
			handler.sendEmptyMessage(MSG_SHOW);
		}
	}

	public void hideView() {
		if (isVisible()) {
			handler.sendEmptyMessage(MSG_HIDE);
		}
	}

	public void destroy() {
		// Clears the icon and removes the container from the window manager; getInstance() still
		// returns this same object afterwards.
		iconView.setImageResource(0);
		iconView = null;
		
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}

		container.removeAllViews();
		windowManager.removeView(container);

		container = null;
		windowManager = null;
	}
	
	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
			popupShowing = false;
		}
		
		//重置消失计时
		scheduleAutoHide();
	}
	
	// 一段时间之后触发消失任务
	private void scheduleAutoHide() {
		// Any pending auto-hide task is removed first, so only one stays queued.
		if (context != null) {
			delayHandler.removeCallbacks(autoHideTask);
			delayHandler.postDelayed(autoHideTask, autoHideDelay);
		}
	}

	public void cancelAutoHide() {
		delayHandler.removeCallbacks(autoHideTask);
	}

}
