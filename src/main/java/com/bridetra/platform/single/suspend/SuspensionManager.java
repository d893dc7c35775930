/*
 * Shows a floating overlay through WindowManager: a container holding an icon image, a lottery
 * view or both, which the user can drag, which snaps to the left or right edge on release, and
 * which opens a popup view when tapped. init must run first, because it builds the window
 * parameters, fills and adds the container, and creates the popup content for the configured
 * style. The two touch listeners share the drag fields (grab offset, last and down positions,
 * mDragged), and the click listeners read mDragged so that a touch ending a drag is not treated as
 * a tap. show and hide post messages to mHandler, which toggles visibility, while touch releases
 * and popup actions reschedule hideRunnable through postHideDelayed.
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
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance is reached through getInstance, and the inherited fields handler,
 * hideRunnable, hideDelay, paused, sharedImage and sharedView are set and used here.
 */
public class SuspensionManager extends BaseSuspensionView {
    
    /**
     * Message codes for mHandler. show sends STATE_VISIBLE and hide sends STATE_HIDDEN.
     */
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_HIDDEN = 2;
    /**
     * Movement threshold in raw pixels. A move of 5 or fewer pixels on both axes since the last
     * applied move leaves the window in place.
     */
    private static final int TOUCH_SLOP = 5;
    
    private Context mContext;
    private WindowManager mWindowManager;
    private LayoutInflater mInflater;
    private DKSuspensionView mSuspensionView;
    private PopupWindowHelper mPopupWindow;
    
    private Display mDisplay;
    private WindowManager.LayoutParams mLayoutParams;
    private LinearLayout mContainer;
    /**
     * Refreshed only by isShown, from the container's current visibility.
     */
    private boolean mVisible = true;
    /**
     * Set on each drag release. It picks the popup gravity and the left or right selector
     * drawable.
     */
    private boolean mDockedLeft = true;
    /**
     * Data passed to init, reused by refreshViews on touch down and after a config response.
     */
    CrossRecommendData mItem;
    /**
     * Shared by both touch listeners and the click listeners. When true, the click handlers return
     * early, and the touch listeners return it to consume the event.
     */
    boolean mDragged = false;
    
    private static SuspensionManager sInstance;
    private int mStyle;
    
    /**
     * x of the finger inside the touched view at ACTION_DOWN. Subtracting it from the raw x keeps
     * the same grip point under the finger while dragging.
     */
    private int mTouchOffsetX;
    private int[] mLocation = new int[2];
    /**
     * Down position, used on release to tell a tap from a drag. mLastRawX and mLastRawY track the
     * last applied move instead.
     */
    private float mDownRawX;
    private float mDownRawY;
    private float mLastRawX = 0;
    private float mLastRawY = 0;
    /**
     * Set from AppConfig.hasLottery() each time refreshViews runs.
     */
    private boolean mHasGames;
    
    /**
     * Size of the item's common games list as of the last refreshViews call.
     */
    private int mGameCount = 0;
    /**
     * Used only by mDragTouchListener. Set on down and cleared on a qualifying up, so a second
     * down while it is true starts no new drag.
     */
    private boolean mDragging;
    
    public SuspensionManager(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Lazily creates the instance with no synchronization. Only the context from the first call is
     * kept, and later calls ignore their argument.
     */
    public static SuspensionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SuspensionManager(context);
        }
        return sInstance;
    }
    
    /**
     * Does nothing when the context is null. Otherwise it creates the inherited handler on the
     * calling thread's looper, which postHideDelayed and cancelHide rely on.
     */
    public void init(CrossRecommendData item) {
        if (mContext != null) {
            this.mItem = item;
            handler = new Handler();
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDisplay = mWindowManager.getDefaultDisplay();
            mLayoutParams = new WindowManager.LayoutParams();
            // With LEFT and CENTER_VERTICAL gravity, x counts from the left edge and y is an
            // offset from the vertical center, so y starts at 0 and drags add deltas to it.
            mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mLayoutParams.format = PixelFormat.TRANSLUCENT;
            mLayoutParams.height = LayoutParams.WRAP_CONTENT;
            mLayoutParams.width = LayoutParams.WRAP_CONTENT;
            // Because the window is not focusable, key input stays with the app below. Because it
            // is not touch modal, touches outside the overlay pass through to that app.
            mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_KEEP_SCREEN_ON;
            // A system window type, placed above ordinary application windows.
            mLayoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
            setupViews(item);
        }
    }
    
    /**
     * Order matters here. sharedImage and sharedView must exist before refreshViews adds them, the
     * container is added to the window after it is filled, and attachSuspensionView runs last and
     * starts the auto-hide timer.
     */
    private void setupViews(CrossRecommendData item) {
        // Chooses which popup layout attachSuspensionView inflates. Only 0 and 1 produce one.
        mStyle = item.getSuspendShowType();
        sharedImage = new ImageView(mContext);
        sharedImage.setImageResource(ResourceUtil.getDrawableId(mContext, "dk_suspend_icon_normal"));
        
        int layoutId = ResourceUtil.getLayoutId(mContext, "dk_su_lottery_view");
        sharedView = mInflater.inflate(layoutId, null);
        
        mContainer = new LinearLayout(mContext);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainer.setOrientation(LinearLayout.VERTICAL);
        refreshViews(item);
        mWindowManager.addView(mContainer, mLayoutParams);
        attachSuspensionView(item);
    }
    
    /**
     * Rebuilds the container's children from the current data. With games and the lottery flag,
     * the icon goes at 0 and, if lottery display is on and the draw flag is 1, the lottery view
     * goes at 1. With games only, the icon is shown alone. With no games but the lottery flag, the
     * lottery view is shown alone. With neither, the container is left empty and the config is
     * requested again. For example, 3 games with the lottery flag off gives the icon alone and
     * mContainerTouchListener.
     */
    final void refreshViews(CrossRecommendData item) {
        if (mContainer != null) {
            // Views are re-added on every call, and adding a view that still has a parent throws
            // IllegalStateException, so the old children are cleared first.
            mContainer.removeAllViews();
            // Assumes getCommonGamesList() returns a non-null list.
            mGameCount = item.getCommonGamesList().size();
            sharedRefCount = mGameCount;
            mHasGames = AppConfig.getInstance().hasLottery();
            if (mGameCount > 0) {
                defaultImageRes = ResourceUtil.getDrawableId(mContext, "dk_suspension_btn_left_selector");
                sharedView.setVisibility(View.VISIBLE);
            } else {
                if (mHasGames) {
                    sharedView.setVisibility(View.VISIBLE);
                }
            }
            if (mHasGames && mGameCount > 0) {
                mContainer.setOnTouchListener(mContainerTouchListener);
                mContainer.addView(sharedImage, 0);
                if (Constants.SHOW_LOTTERY && item.getFlagLotteryDraw() == 1) {
                    // In this case the lottery view gets the drag listener. Since mGameCount is
                    // above 0, that listener consumes down and move at once and treats up as a
                    // tap.
                    sharedView.setOnTouchListener(mDragTouchListener);
                    mContainer.addView(sharedView, 1);
                }
            } else {
                if (mGameCount > 0) {
                    mContainer.setOnTouchListener(mContainerTouchListener);
                    mContainer.addView(sharedImage, 0);
                } else {
                    if (mHasGames) {
                        if (Constants.SHOW_LOTTERY && item.getFlagLotteryDraw() == 1) {
                            // With no games, the drag listener sits on the container, so the whole
                            // window drags and snaps.
                            mContainer.setOnTouchListener(mDragTouchListener);
                            mContainer.addView(sharedView, 0);
                        }
                    }else {
                        // 没有游戏也没有抽奖时重新请求配置
                        AppConfig.getInstance().requestData(null);
                    }
                }
            }
        }
    }
    
    /**
     * Only styles 0 and 1 create a popup view. For any other style mSuspensionView stays null, and
     * the icon click opens no popup.
     */
    public void attachSuspensionView(CrossRecommendData item) {
        if (mStyle == 0) {
            mSuspensionView = (DKSuspensionView) mInflater.inflate(ResourceUtil.getLayoutId(mContext, "dk_suspension_left_view"), null);
            mSuspensionView.initBanner(this, item);
        } else if (mStyle == 1) {
            mSuspensionView = (DKSuspensionView) mInflater.inflate(ResourceUtil.getLayoutId(mContext, "dk_suspension_view2"), null);
            mSuspensionView.setData(this, item);
        }
        // The auto-hide timer starts even when no popup view was created.
        postHideDelayed();
    }
    
    /**
     * Reads the container's visibility, so it is valid only between init and release, while
     * mContainer is non-null.
     */
    public boolean isShown() {
        if (mContainer.getVisibility() == View.VISIBLE) {
            mVisible = true;
        } else {
            mVisible = false;
        }
        return mVisible;
    }
    
    /**
     * The change goes through mHandler and so runs on the thread whose looper mHandler was built
     * on. No message is sent if the overlay is already visible.
     */
    public void show() {
        if (!isShown()) {
            mHandler.sendEmptyMessage(STATE_VISIBLE);
        }
    }
    
    public void hide() {
        if (isShown()) {
            mHandler.sendEmptyMessage(STATE_HIDDEN);
        }
    }
    
    /**
     * Closes any popup before detaching the container from the window. Call it at most once after
     * init: afterwards sharedImage, mContainer and mWindowManager are null, while sInstance still
     * holds this object.
     */
    public void release() {
        sharedImage.setImageResource(0);
        sharedImage = null;
        if (mPopupWindow != null) {
            mPopupWindow.close();
            mPopupWindow = null;
        }
        mContainer.removeAllViews();
        mWindowManager.removeView(mContainer);
        mContainer = null;
        mWindowManager = null;
    }
    
    /**
     * Clears paused only when a popup was actually open. The hide timer is restarted either way.
     */
    public void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.close();
            mPopupWindow = null;
            paused = false;
        }
        postHideDelayed();
    }
    
    /**
     * Each call removes a pending post of hideRunnable before posting it again, so only one stays
     * queued. cancelHide removes it.
     */
    private void postHideDelayed() {
        // handler is created only in init, which itself needs a non-null context, so this mirrors
        // that guard.
        if (mContext != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        }
    }
    
    /**
     * 停止自动隐藏
     */
    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }
    
    /**
     * Attached to the lottery view or to a container that holds only that view. While mGameCount
     * is above 0, down and move are consumed at once and up opens a tap through
     * mSuspensionClickListener. Otherwise it drags and docks the window like the container
     * listener.
     */
    private View.OnTouchListener mDragTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view's own handling runs for every event. Its result is returned only for
            // actions other than down, move and up, such as ACTION_CANCEL.
            boolean onTouchEvent = v.onTouchEvent(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mGameCount > 0) {
                    // 有推荐游戏时不处理拖动
                    return true;
                } else if (mHasGames && !mDragging) {
                    mDragging = true;
                    mDragged = false;
                    mTouchOffsetX = (int) event.getX();
                    mLastRawX = (int) event.getRawX();
                    mLastRawY = (int) event.getRawY();
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    // Re-reads the game count and lottery flag and rebuilds the children at the
                    // start of each drag.
                    refreshViews(mItem);
                } 
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGameCount > 0) {
                    // 有推荐游戏时不处理拖动
                    return true;
                } else if (mHasGames && mDragging) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Example: with the last position at (100, 200), an event at (103, 204) stays
                    // within 5 on both axes, so nothing moves and mDragged is false. An event at
                    // (107, 200) moves the window and updates the last position.
                    if (Math.abs(rawX - mLastRawX) > TOUCH_SLOP || Math.abs(rawY - mLastRawY) > TOUCH_SLOP) {
                        // x is absolute, taken from the finger minus the grip offset. y is
                        // incremental, because gravity makes it an offset from the vertical center
                        // rather than a screen coordinate.
                        mLayoutParams.x = rawX - mTouchOffsetX;
                        mLayoutParams.y += (rawY - mLastRawY);
                        // Updates the layout of the touched view v, which is passed as the window.
                        mWindowManager.updateViewLayout(v, mLayoutParams);
                        mLastRawX = rawX;
                        mLastRawY = rawY;
                        mDragged = true;
                    } else {
                        mDragged = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mGameCount > 0) {
                    mDragged = false;
                    mSuspensionClickListener.onClick(sharedView);
                    postHideDelayed();
                    break;
                } else if (mHasGames && mDragging) {
                    mDragging = false;
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    int width = mDisplay.getWidth();
                    int location[] = new int[2];
                    mContainer.getLocationOnScreen(location);
                    int left = location[0];
                    // Compares the release x with the last applied move, not with the down point.
                    // A jump of at least half the width (540 on a 1080-pixel display) docks by the
                    // container's current left edge and returns false at once, skipping tap
                    // detection and the hide reschedule.
                    if (Math.abs(rawX - mLastRawX) >= width / 2) {
                        if (left < width/2) {
                            mLayoutParams.x = 0;
                            mDockedLeft = true;
                        } else {
                            mDockedLeft = false;
                        }
                        mWindowManager.updateViewLayout(v, mLayoutParams);
                        return false;
                    } else {
                        // Otherwise the side follows the release point. On a 1080-pixel display,
                        // rawX 700 sets x to 1080 and docks right, while rawX 300 sets x to 0 and
                        // docks left.
                        if (rawX < width/2) {
                            mLayoutParams.x = 0;
                            mDockedLeft = true;
                        } else {
                            mLayoutParams.x = width;
                            mDockedLeft = false;
                        }
                    }
                    // The tap threshold is one eighth of the view's size, measured from the down
                    // point. For a 160×160 view that is 20 pixels, so a release 15 pixels away on
                    // both axes counts as a tap and fires the click listener.
                    int xDiff = sharedView.getWidth()/8;
                    int yDiff = sharedView.getHeight()/8;
                    if (Math.abs(rawX - mDownRawX) >= xDiff || Math.abs(rawY - mDownRawY) >= yDiff) {
                        mDragged = true;
                    } else {
                        mDragged = false;
                        mSuspensionClickListener.onClick(sharedView);
                        postHideDelayed();
                    }
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                    if (mGameCount > 0) {
                        defaultImageRes = mDockedLeft ? ResourceUtil.getDrawableId(mContext, "dk_suspension_btn_left_selector")
                                : ResourceUtil.getDrawableId(mContext, "dk_suspension_btn_right_selector");
                        sharedView.setVisibility(View.VISIBLE);
                    } else {
                        if (mHasGames) {
                            sharedView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Restarts the auto-hide countdown after each completed drag or tap.
                    postHideDelayed();
                } 
                break;
            default:
                return onTouchEvent;
            }
            // Returning true after a real drag consumes the event.
            return mDragged;
        }
    };
    
    /**
     * Attached when the container holds the icon. Unlike the drag listener, it has no mDragging or
     * mGameCount gate. Its down cancels the auto-hide so the overlay stays while touched, and its
     * up docks the window and then either opens the popup or ends a drag.
     */
    private View.OnTouchListener mContainerTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean onTouchEvent = v.onTouchEvent(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = false;
                mTouchOffsetX = (int) event.getX();
                mLastRawX = (int) event.getRawX();
                mLastRawY = (int) event.getRawY();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                // handler exists only after init ran with a non-null context.
                if (mContext != null)
                    handler.removeCallbacks(hideRunnable);
                // Resets the icon to its normal drawable, and refreshViews rebuilds the children
                // before any move.
                sharedImage.setImageResource(ResourceUtil.getDrawableId(mContext, "dk_suspend_icon_normal"));
                refreshViews(mItem);
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (Math.abs(rawX - mLastRawX) > TOUCH_SLOP || Math.abs(rawY - mLastRawY) > TOUCH_SLOP) {
                    mLayoutParams.x = rawX - mTouchOffsetX;
                    mLayoutParams.y += (rawY - mLastRawY);
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                    mLastRawX = rawX;
                    mLastRawY = rawY;
                    mDragged = true;
                } else {
                    mDragged = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                int width = mDisplay.getWidth();
                int location[] = new int[2];
                mContainer.getLocationOnScreen(location);
                int left = location[0];
                // Same half-width jump rule as the drag listener: dock by the container's left
                // edge and return false without tap handling or a hide reschedule.
                if (Math.abs(rawX - mLastRawX) >= width / 2) {
                    if (left < width/2) {
                        mLayoutParams.x = 0;
                        mDockedLeft = true;
                    } else {
                        mDockedLeft = false;
                    }
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                    return false;
                } else {
                    if (rawX < width/2) {
                        mLayoutParams.x = 0;
                        mDockedLeft = true;
                    } else {
                        mLayoutParams.x = width;
                        mDockedLeft = false;
                    }
                }
                // Tap threshold taken from the icon's size here, so the container's other children
                // do not affect it.
                int xDiff = sharedImage.getWidth()/8;
                int yDiff = sharedImage.getHeight()/8;
                if (Math.abs(rawX - mDownRawX) >= xDiff || Math.abs(rawY - mDownRawY) >= yDiff) {
                    mDragged = true;
                } else {
                    mDragged = false;
                    // A tap opens the popup, with the container as the anchor view.
                    mIconClickListener.onClick(mContainer);
                }
                mWindowManager.updateViewLayout(v, mLayoutParams);
                // Records the selector drawable for the side just docked to.
                if (mGameCount > 0) {
                    defaultImageRes = mDockedLeft ? ResourceUtil.getDrawableId(mContext, "dk_suspension_btn_left_selector")
                            : ResourceUtil.getDrawableId(mContext, "dk_suspension_btn_right_selector");
                    sharedView.setVisibility(View.VISIBLE);
                } else {
                    if (mHasGames) {
                        sharedView.setVisibility(View.VISIBLE);
                    }
                }
                postHideDelayed();
                break;
            default:
                return onTouchEvent;
            }
            return mDragged;
        }
    };
    
    /**
     * Ignores the click after a drag, or when the style produced no popup view. It opens a popup
     * only if none is open, so a tap while a popup is showing does nothing.
     */
    private View.OnClickListener mIconClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (mDragged || mSuspensionView == null) {
                return;
            }
            if (mPopupWindow == null || !mPopupWindow.isOpen()) {
                // Stays true while the popup is open. dismissPopup and mPopupDismissListener clear
                // it.
                paused = true;
                mPopupWindow = new PopupWindowHelper(mContext, mSuspensionView);
                mPopupWindow.setContentWidth(LayoutParams.WRAP_CONTENT);
                mPopupWindow.setContentHeight(LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackground(new BitmapDrawable());
                mPopupWindow.setFocusEnabled(true);
                mPopupWindow.setOutsideTouchEnabled(true);
                mPopupWindow.setTouchListener(mPopupTouchListener);
                mContainer.getLocationOnScreen(mLocation);
                // Chooses the popup gravity by dock side, offset by the anchor's width
                // horizontally and by the window's y.
                if (mDockedLeft) {
                    mPopupWindow.showAt(v, Gravity.NO_GRAVITY, v.getWidth(), mLayoutParams.y);
                } else {
                    mPopupWindow.showAt(v, Gravity.RIGHT, v.getWidth(), mLayoutParams.y);
                }
                // Clicking the popup content closes the popup.
                mSuspensionView.setOnClickListener(mPopupDismissListener);
                postHideDelayed();
                
                // The statistics read the current AppConfig data, not mItem.
                CrossRecommendData item = AppConfig.getInstance().getCrossRecommendData();
                if (item != null) {
                    List<RecommendGameData> gameLits = item.getCommonGamesList();
                    if (gameLits != null && gameLits.size() > 0) {
                        // Only the show-list events need the network. The click report after them
                        // runs whenever the list is non-empty.
                        if (NetworkUtil.isNetworkAvailable()) {
                            StringBuffer sb = new StringBuffer();
                            Map<String, String> valuesMap = new HashMap<String, String>();
                            int size = gameLits.size();
                            for (int i = 0; i < size; i++) {
                                String gameId = gameLits.get(i).getGameId();
                                sb.append(gameId).append(",");
                                valuesMap.put("game" + i, gameId);
                            }
                            // The buffer always ends with a comma because the list is non-empty,
                            // and the next step drops it: ids 12 and 34 give "12,34," and then
                            // "12,34".
                            String recommendId = sb.toString();
                            // 统计推荐游戏显示列表
                            recommendId = recommendId.substring(0, recommendId.length() - 1);
                            // Style 0 records one event name, and every other style records
                            // another.
                            if (mStyle == 0) {
                                StatisticsManager.getInstance().recordEvent("statistics_recommend_game_show",
                                        recommendId, "", 1);
                            } else {
                                // 其他样式悬浮球游戏列表显示
                                StatisticsManager.getInstance().recordEvent("statistics_suspend2_show", recommendId, "", 1);
                            }
                        }
                     // 悬浮球点击上报
                        StatisticsManager.getInstance().reportEvent(mContext, "10002", DKSingleSDKSettings.SDK_APPID);
                    }
                }
            }
        }
    };

    /**
     * Opened by taps on the lottery view. Rapid repeat taps and taps ending a drag are ignored. It
     * closes any popup, then requests the config and rebuilds the views from mItem when the
     * response arrives.
     */
    private View.OnClickListener mSuspensionClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            if (mDragged) {
                return;
            }
            dismissPopup();
            AppConfig.getInstance().requestData(new IDKSDKCallBack() {

                @Override
                public void onResponse(String resultJsonStr) {
                    refreshViews(mItem);
                }
            });
        }
    };
    
    /**
     * Any touch down inside the popup restarts the hide timer. Returning false lets the popup
     * still handle the event.
     */
    private View.OnTouchListener mPopupTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postHideDelayed();
            }
            return false;
        }
    };
    
    /**
     * Closes the popup and restarts the timer only if one is open. Either way, it restores the
     * icon if the icon was GONE.
     */
    private View.OnClickListener mPopupDismissListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.close();
                mPopupWindow = null;
                paused = false;
                postHideDelayed();
            }
            if (sharedImage.getVisibility() == View.GONE) {
                sharedImage.setVisibility(View.VISIBLE);
            }
        }
    };
    
    /**
     * Built with the no-argument Handler, so it uses the looper of the thread that constructed
     * this manager. The null checks keep messages that arrive after release from touching the
     * cleared container.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STATE_VISIBLE:
                if (mContainer != null) {
                    mContainer.setVisibility(View.VISIBLE);
                }
                if (mSuspensionView != null) {
                    mSuspensionView.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_HIDDEN:
                if (mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }
                // The popup content is hidden along with the container, so an open popup's content
                // disappears with the icon.
                if (mSuspensionView != null) {
                    mSuspensionView.setVisibility(View.GONE);
                }
                break;
                
            default:
                break;
            }
        }
    };
    
}
