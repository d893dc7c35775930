/*
 * Shows a draggable floating icon in its own window above the app and, when the icon is tapped, a
 * popup panel whose entries open platform screens, web pages or the bar view. The constructor
 * registers a broadcast receiver and builds the icon window at once. The static badgeItems list
 * decides which panel entries appear and which counts the icon and badges show; this class both
 * reads it and rewrites entries in it when counts change. Touch handling drags the window, docks
 * it to a side on release and treats a small movement as a tap that toggles the popup. Panel
 * actions close the popup and restart the delayed hide through scheduleHide, and release removes
 * the window and the receiver.
 */
package com.bridetra.platform.suspension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.statistics.Statistics;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.model.ImportantInfo;
import com.bridetra.platform.ui.model.SuspensionItem;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.common.FloatPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Members such as floatIcon, handler, hideRunnable, hideDelay, popupShowing and floatBackgroundRes
 * are not declared here and are inherited from BaseFloatWindow; this class assigns or reads them
 * but does not define how they are used there.
 */
public class SuspensionWindow extends com.bridetra.platform.view.common.BaseFloatWindow {

    /**
     * Finger position inside the icon at ACTION_DOWN. ACTION_MOVE subtracts touchDownX from the
     * raw screen x, so the spot under the finger stays fixed while dragging.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Screen coordinates of the last move that was applied to the window. They change only when a
     * move passes the 10 px step, so smaller moves add up until one of them passes it.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;
    /**
     * Screen coordinates at ACTION_DOWN, compared on ACTION_UP with the lift point to tell a tap
     * from a drag.
     */
    private float rawDownX;
    private float rawDownY;
    /**
     * Side the window is docked to; getBackgroundRes uses it to pick the left or right background
     * selector.
     */
    private boolean isDockedLeft = true;

    private Context context = null;
    private Display display = null;
    private View rootView = null;
    private LinearLayout windowContainer = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;

    private boolean isReady = true;
    /**
     * Holds the forum URL that bindViews stores from the forum item's value, read back by
     * forumClickListener. createView creates a new empty map each time it runs.
     */
    private HashMap<String, String> urlMap = null;
    private final int STATE_SHOW = 1;
    private final int STATE_HIDE = 2;
    /**
     * Counts from 1 to 9 show the number on a badge; a count of 10 or more shows badgeOverflowText
     * instead. For example, 9 unread messages show "9" and 12 show "9+".
     */
    private final int BADGE_MAX_COUNT = 10;
    private final String logTag = "DKSuspensionWindow";
    private final String forumUrlKey = "forum_url";
    private final String messageUrlKey = "message_url";
    private final String prefectureUrlKey = "prefecture_url";
    private final String recommendUrlKey = "recommend_url";
    private final String xLocationKey = "x_location";

    private TextView messageBadge;
    private TextView giftsBadge;
    private TextView starText;
    // 用户名
    private TextView accountNameText;
    // 用户余额
    private TextView moneyText;
    // 用户星级（青铜、白银等）
    private TextView gradeText;
    // 升级提醒
    private TextView upgradeTipsText;
    // 立即升级文本
    private TextView upgradeText;
    // 重要通知提示文案
    private TextView importantInfoText;
    // 进入用户中心按钮
    private ImageView userCenterButton;
    // 重要通知提示条
    private RelativeLayout importantInfoLayout;
    private FloatPopupWindow popupWindow;
    private String badgeOverflowText = "9+";
    /**
     * Compared with the platform's configured app id in forumClickListener to choose between a
     * fixed package name and this app's own package name.
     */
    private String appId = "YOUR_APP_ID";

    private RelativeLayout accountLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout forumLayout;
    private RelativeLayout customerLayout;
    private RelativeLayout giftsLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout barLayout;

    private View accountLabel;
    private View messageLabel;
    private View activityLabel;
    private View forumLabel;
    private View customerLabel;
    private View accountIcon;
    private View messageIcon;
    private View forumIcon;
    private View customerIcon;
    private View activityIcon;
    private View giftsLabel;
    private View giftsIcon;
    private View barIcon;
    private View barLabel;

    // 用户类型（0：游客、1：多酷帐号、2：91帐号、3：百度帐号）
    private int userType;
    // 用户名
    private String displayName;
    // 未读消息条数
    private int messageCount;
    // 礼包数
    private int giftCount;
    // 贴吧名称
    private String tiebaBarName;

    /**
     * Shared by every instance because it is static. Items are matched by their Chinese display
     * name, and the value holds a count or a URL or a bar name depending on the item. A null list
     * stops createView before the window is added and makes bindViews, refreshView and the update
     * methods return early.
     */
    public static ArrayList<SuspensionItem> badgeItems;
    /**
     * Notice shown in the panel's notice bar while non-null; importantInfoClickListener clears it
     * once the notice has been opened.
     */
    public static ImportantInfo importantInfo;
    /**
     * Star tier text; bindViews looks for tier words inside it to pick the star background and
     * text color.
     */
    public static String starRank;
    /**
     * Level text shown after "V" on the star badge; bindViews may shorten it in place.
     */
    public static String memberLevel;

    /**
     * Construction does real work: it registers the status receiver and, through setupWindow and
     * createView, adds the icon window. release is the call that undoes both.
     */
    public SuspensionWindow(Context context) {
        super(context);
        this.context = context;
        setupWindow();
    }

    /**
     * The order matters: windowManager and layoutParams must be set before createView, because
     * createView hands both to WindowManager.addView.
     */
    public void setupWindow() {
        registerStatusReceiver();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
        this.layoutParams = new WindowManager.LayoutParams();
        // With LEFT gravity, layoutParams.x counts from the left edge, which is why docking left
        // sets x to 0.
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE keeps key input with the app's own window, NOT_TOUCH_MODAL lets touches
        // outside this small window reach the windows behind it, and KEEP_SCREEN_ON keeps the
        // screen awake while the window is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        createView();

    }

    /**
     * Maps the current user to userType: 3 for a Baidu account, or 0 when that account is a guest
     * under the check shown; 2 for 91; 1 for Bridetra. A null user or null type leaves userType and
     * displayName unchanged from the previous call.
     */
    private void loadUserInfo() {

        BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getContext());
        if (user == null) {
            return;
        }

        BDPlatformUser.UserType type = user.getUserType();
        if (type == null) {
            return;
        }

        if (type == BDPlatformUser.UserType.Baidu) {
            this.userType = 3;
            if (UserManager.getInstance().isLoggedIn(DkPlatformManager.getInstance().getContext()) && user.isGuest()) {
                this.userType = 0;
            }
        } else if (type == BDPlatformUser.UserType._91) {
            this.userType = 2;
        } else if (type == BDPlatformUser.UserType.Bridetra) {
            this.userType = 1;
        }
        
    	// Reached whenever the type is non-null, even if it matches none of the three branches; in
    	// that case the name is updated but userType keeps its earlier value.
    	displayName = user.getDisplayName();
    }

    /**
     * Loads the user, creates the handler, the popup content view and the icon, picks the icon
     * image from user type and badge counts, attaches the drag listener and adds the container to
     * the window manager. When badgeItems is null it returns before the container is added, so
     * this call puts no window on screen.
     */
    public void createView() {

        loadUserInfo();

        windowContainer = new LinearLayout(context);
        // new Handler() binds to the calling thread's Looper, so createView, and therefore the
        // constructor, must run on a thread that has one, normally the main thread.
        handler = new Handler();
        urlMap = new HashMap<String, String>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        floatIcon = new ImageView(context);
        // The panel content is inflated once here and reused: every popup that toggleClickListener
        // creates shows this same view, and bindViews looks up its children.
        rootView = inflater
                .inflate(ResourceUtil.getLayoutId(context, "dk_suspension_window_view"), null);

        if (userType == 0) {
            // 是否是游客
            floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_visitor_hint"));
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_float_window_bg"));
        }

        if (badgeItems == null) {
            return;
        }

        // Counts are reset before the scan, so a missing item counts as zero; if a name appears
        // twice, the later item wins. A value that is not a decimal integer makes Integer.valueOf
        // throw, which ends createView before the window is added.
        messageCount = 0;
        giftCount = 0;

        // 统计未读消息数与礼包数
        for (int i = 0; i < badgeItems.size(); i++) {
            String itemName = badgeItems.get(i).getName();
            String badgeValue = badgeItems.get(i).getValue();
            if ("消息".equals(itemName)) {
                messageCount = Integer.valueOf(badgeValue);
            }

            if ("礼包".equals(itemName)) {
                giftCount = Integer.valueOf(badgeValue);
            }
        }

        if (messageCount == 0 && giftCount == 0) {
            // 无消息时
            floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal"));
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_float_window_bg"));
        } else {
            // 有消息时
            floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_normal_hint"));
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_float_window_bg"));
        }

        // Taps are also detected in this touch listener: ACTION_UP calls toggleClickListener
        // directly, so the container has no separate click listener.
        windowContainer.setOnTouchListener(this.dragTouchListener);
        windowContainer.setOnLongClickListener(this.longClickListener);

        // Caches the background resource id for the current guest state, counts and dock side; it
        // is recomputed whenever any of these change.
        floatBackgroundRes = getBackgroundRes();

        windowContainer.addView(floatIcon, 0);
        // The same layoutParams object is later changed in place and passed to updateViewLayout to
        // move or dock the window.
        windowManager.addView(windowContainer, layoutParams);
    }

    /**
     * Runs each time the popup opens, after it is shown. It looks up the panel views, shows only
     * the entries named in badgeItems, sets their listeners and badges, and fills in the notice
     * bar, name, balance and star tier. Entries with no matching item are not touched, so they
     * keep whatever visibility the layout gives them.
     */
    private void bindViews() {
        if (badgeItems == null) {
            return;
        }

        // 弹出浮窗中的各个入口
        accountLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_account"));
        accountIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_account"));
        messageLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_message"));
        messageIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_message"));
        forumLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_forum"));
        forumIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_forum"));
        customerLabel = rootView
                .findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_customer"));
        customerIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_customer"));
        starText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_star_bg"));
        accountNameText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_account"));
        moneyText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_user_money"));
        gradeText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_user_grade"));
        upgradeTipsText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_user_upgrage_tips"));
        upgradeText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_user_upgrade"));
        userCenterButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "btn_enter_user_center"));
        importantInfoText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_suspension_information_text"));
        importantInfoLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "dk_suspension_important_information"));
        messageBadge = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "dk_hint_sus_message"));
        giftsBadge = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "dk_hint_sus_gifts"));
        giftsLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_gifts"));
        giftsIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_gifts"));

        activityLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_active"));
        activityIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_active"));
        barIcon = rootView.findViewById(ResourceUtil.getViewId(context, "dk_iv_sus_bar"));
        barLabel = rootView.findViewById(ResourceUtil.getViewId(context, "dk_tv_sus_bar"));

    	messageLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_message"));
    	accountLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_account"));
    	forumLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_forum"));
    	customerLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_customer"));
    	giftsLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_gifts"));
    	activityLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_active"));
    	barLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(context, "layout_suspension_bar"));

        // Each item is matched by its display name; names that match none of the branches are
        // ignored.
        for (int i = 0; i < badgeItems.size(); i++) {
            String itemName = badgeItems.get(i).getName();
            String badgeValue = badgeItems.get(i).getValue();
            if ("个人中心".equals(itemName)) {
                // 个人中心
                if (userType != 0) {
                	accountLabel.setOnClickListener(accountClickListener);
                	accountIcon.setOnClickListener(accountClickListener);
                	accountLayout.setOnClickListener(accountClickListener);
                } else if (userType == 0) {
                	accountLabel.setOnClickListener(visitorUpdateClickListener);
                	accountIcon.setOnClickListener(visitorUpdateClickListener);
                	accountLayout.setOnClickListener(visitorUpdateClickListener);
                }
            } else if ("消息".equals(itemName)) {
                // 消息
                if (messageCount == 0) {
                    messageBadge.setVisibility(View.GONE);
                } else if (messageCount > 0 && messageCount < BADGE_MAX_COUNT) {
                    messageBadge.setText(messageCount + new String());
                    messageBadge.setVisibility(View.VISIBLE);
                } else if (messageCount >= BADGE_MAX_COUNT) {
                    messageBadge.setText(badgeOverflowText);
                    messageBadge.setVisibility(View.VISIBLE);
                }
                messageLayout.setVisibility(View.VISIBLE);
                messageLabel.setOnClickListener(messageClickListener);
                messageIcon.setOnClickListener(messageClickListener);
                messageLayout.setOnClickListener(messageClickListener);
            } else if ("论坛".equals(itemName)) {
                // The item value is the forum URL; forumClickListener reads it back from urlMap.
                urlMap.put(forumUrlKey, badgeValue);
                forumLayout.setVisibility(View.VISIBLE);
                forumLabel.setOnClickListener(forumClickListener);
                forumIcon.setOnClickListener(forumClickListener);
                forumLayout.setOnClickListener(forumClickListener);
            } else if ("客服".equals(itemName)) {
            	customerLayout.setVisibility(View.VISIBLE);
                customerLabel.setOnClickListener(customerClickListener);
                customerIcon.setOnClickListener(customerClickListener);
                customerLayout.setOnClickListener(customerClickListener);
            } else if ("礼包".equals(itemName)) {
                if (giftCount == 0) {
                    giftsBadge.setVisibility(View.GONE);
                } else if (giftCount > 0 && giftCount < BADGE_MAX_COUNT) {
                    giftsBadge.setText(giftCount + new String());
                    giftsBadge.setVisibility(View.VISIBLE);
                } else if (giftCount >= BADGE_MAX_COUNT) {
                	giftsBadge.setText(badgeOverflowText);
                	giftsBadge.setVisibility(View.VISIBLE);
                }
            	giftsLayout.setVisibility(View.VISIBLE);
                giftsLabel.setOnClickListener(giftsClickListener);
                giftsIcon.setOnClickListener(giftsClickListener);
                giftsBadge.setOnClickListener(giftsClickListener);
                giftsLayout.setOnClickListener(giftsClickListener);
            } else if ("活动".equals(itemName)) {
            	activityLayout.setVisibility(View.VISIBLE);
                activityLabel.setOnClickListener(activityClickListener);
                activityIcon.setOnClickListener(activityClickListener);
                activityLayout.setOnClickListener(activityClickListener);
            } else if ("贴吧".equals(itemName)) {
                // The item value is the bar name that tiebaClickListener opens; a blank value
                // makes that click do nothing beyond closing the popup.
                tiebaBarName = badgeValue;
            	barLayout.setVisibility(View.VISIBLE);
                barLabel.setOnClickListener(tiebaClickListener);
                barIcon.setOnClickListener(tiebaClickListener);
                barLayout.setOnClickListener(tiebaClickListener);
            }
        }

        // The two statistics events are sent every time the popup opens while a notice is present,
        // not only the first time.
        if (importantInfo == null) {
            // 暂无重要通知
            importantInfoLayout.setVisibility(View.GONE);
        } else {
            importantInfoLayout.setVisibility(View.VISIBLE);
            importantInfoText.setText(importantInfo.getContent());
            Statistics.getInstance().onEventId("28");
            Statistics.getInstance().onEvent(context, "cp_importance_show");
        }
        // The click listener is set even when the bar is hidden, so it only fires while a notice
        // is shown.
        importantInfoLayout.setOnClickListener(importantInfoClickListener);

        // displayName stays null if loadUserInfo has never found a user with a type.
        accountNameText.setText(displayName);
        if (userType != 0) {
            // 星级与余额
            starText.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.VISIBLE);
            gradeText.setVisibility(View.VISIBLE);
            upgradeTipsText.setVisibility(View.GONE);
            upgradeText.setVisibility(View.GONE);
            userCenterButton.setVisibility(View.VISIBLE);

            // The balance is fetched asynchronously; moneyText changes only when the callback
            // reports status 0, so a failed query leaves the text from the previous opening or
            // from the layout.
            UserManager.getInstance().queryBalance(DkPlatformManager.getInstance().getContext(), new Callback2<Double>() {

                @Override
                public void onResult(int statusCode, String message, Double result) {
                    if (statusCode == 0) {
                        String moneyStr;
                        double newMoney = result;
                        // Whole amounts drop the decimal part: 25.0 becomes "25", while 25.5 stays
                        // "25.5".
                        if (newMoney - (int) newMoney == 0) {
                            moneyStr = (int) newMoney + "";
                        } else {
                            moneyStr = newMoney + "";
                        }
                        moneyText.setText(context
                                .getString(ResourceUtil.getStringId(context, "dk_kubi_balance_account"))
                                + " " + moneyStr + " "
                                + context.getString(ResourceUtil.getStringId(context, "dk_dou")));
                    }
                }

            });

            // Drops the first three characters and writes the shorter text back to the static
            // field; for example a 5-character value keeps its last two characters.
            if (memberLevel != null && memberLevel.length() > 3) {
                // 去掉等级前三个字符
                memberLevel = memberLevel.substring(3);
            }
            // Tier words are checked in order and the first match wins. The last three tiers
            // change only the background, not the text color, and a rank with no known word keeps
            // the current background but still gets its text set.
            if (starRank != null) {
                if (starRank.contains("青铜")) {
                    starText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_icon_star_bronze"));
                    starText.setTextColor(Color.parseColor("#844a2e"));
                } else if (starRank.contains("白银")) {
                    starText.setBackgroundResource(ResourceUtil.getDrawableId(context,
                            "dk_icon_star_white_silver"));
                    starText.setTextColor(Color.parseColor("#666666"));
                } else if (starRank.contains("黄金")) {
                    starText.setBackgroundResource(ResourceUtil.getDrawableId(context,
                            "dk_icon_star_yellow_gold"));
                    starText.setTextColor(Color.parseColor("#996400"));
                } else if (starRank.contains("白金")) {
                    starText
                            .setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_icon_star_white_gold"));
                } else if (starRank.contains("金钻")) {
                    starText.setBackgroundResource(ResourceUtil.getDrawableId(context,
                            "dk_icon_star_gold_diamond"));
                } else if (starRank.contains("至尊")) {
                    starText.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_icon_star_ace"));
                }
                starText.setText("V" + memberLevel);
                gradeText.setText(starRank);
            }
        } else {
            // 游客
            starText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
            upgradeTipsText.setVisibility(View.VISIBLE);
            upgradeText.setVisibility(View.VISIBLE);
            userCenterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the platform login, then closes the popup and restarts the hide timer, like the other
     * panel actions.
     */
    private void openAccount() {
        DkPlatformManager.getInstance().showLogin();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * Opens a URL in DKContainerActivity with function code 3001 and a title. The log line
     * replaces the usertoken value up to the next "&": "a=1&usertoken=xyz&b=2" is logged as
     * "a=1&usertoken=***&b=2". A null URL is logged as "null".
     */
    private void openUrl(String tips, String url) {
        // 日志中隐藏用户令牌
    	DkLog.getLogger(this.getClass().getName()).error("url--"
                + (url == null ? null : url.replaceAll("usertoken=[^&]*", "usertoken=***")));

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required when the context that starts the activity is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DKContainerActivity.class);
        intent.putExtra("tips", tips);
        intent.putExtra("url", url);
        // DKContainerActivity chooses its screen by function_code; this class uses 3001 for web
        // pages, 4001 for support, 7001 for the message center, 6001 for gifts and 9001 for
        // activities.
        intent.putExtra("function_code", 3001);
        DkPlatform.invokeActivity(context, intent, null);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    private void openCustomer() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DKContainerActivity.class);
        intent.putExtra("function_code", 4001);
        DkPlatform.invokeActivity(context, intent, null);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * Opens the message center; when isMessage is false the current notice object is attached as
     * an extra, so the notice click must run before importantInfo is cleared.
     */
    private void openMessageCenter(boolean isMessage) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DKContainerActivity.class);
        intent.putExtra("function_code", 7001);
        if (!isMessage) {
            intent.putExtra("dkImportantInfo", importantInfo);
        }
        DkPlatform.invokeActivity(context, intent, null);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * 游客状态升级账号
     */
    public void upgradeAccount() {
        requestVisitorUpgrade();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * On status 0, refreshView reloads the user so the icon leaves the guest image; any other
     * status changes nothing here.
     */
    private void requestVisitorUpgrade() {
        UserManager.getInstance().bindVisitor(DkPlatformManager.getInstance().getContext(), new Callback2<Void>() {

            @Override
            public void onResult(int statusCode, String message, Void result) {
                if (statusCode == 0) {
                    refreshView();
                }
            }

        });
    }

    private void openGifts() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DKContainerActivity.class);
        intent.putExtra("function_code", 6001);
        DkPlatform.invokeActivity(context, intent, null);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    private void openActivities() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, DKContainerActivity.class);
        intent.putExtra("function_code", 9001);
        DkPlatform.invokeActivity(context, intent, null);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * Replaces the message item with a new one carrying unreadCount as text, moved to the end of
     * the shared list, then redraws. If the list has no message item, nothing is added and the new
     * count is ignored.
     */
    public void updateMessageCount(int unreadCount) {
        if (badgeItems == null) {
            return;
        }
        for (int i = 0; i < badgeItems.size(); i++) {
            if ("消息".equals(badgeItems.get(i).getName())) {
                SuspensionItem item = new SuspensionItem();
                item.setName("消息");
                item.setValue(unreadCount + "");
                badgeItems.remove(i);
                badgeItems.add(item);
            }
        }
        refreshView();
    }

    /**
     * 更新礼包个数
     */
    public void updateGiftCount() {
        if (badgeItems == null) {
            return;
        }
        // The gift item's value is reset to "0", which hides the gift badge and, with no unread
        // messages, returns the icon to its plain image at the next refresh.
        for (int i = 0; i < badgeItems.size(); i++) {
            if ("礼包".equals(badgeItems.get(i).getName())) {
                SuspensionItem item = new SuspensionItem();
                item.setName("礼包");
                item.setValue("0");
                badgeItems.remove(i);
                badgeItems.add(item);
            }
        }
        refreshView();
    }

    /**
     * Reloads the user, recounts messages and gifts, updates the icon image and background, closes
     * any open popup and restarts the hide timer. It uses the selector drawables, while createView
     * and the touch listener set the plain images.
     */
    public void refreshView() {
        loadUserInfo();

        // With no badge items it returns right after reloading the user, so the icon and popup
        // stay as they are.
        if (badgeItems == null) {
            return;
        }
        messageCount = 0;
        giftCount = 0;
        for (int i = 0; i < badgeItems.size(); i++) {
            if ("消息".equals(badgeItems.get(i).getName())) {
                messageCount = Integer.valueOf(badgeItems.get(i).getValue());
            }
            if ("礼包".equals(badgeItems.get(i).getName())) {
                giftCount = Integer.valueOf(badgeItems.get(i).getValue());
            }
        }

        // Guest status takes priority over counts when choosing the icon image.
        if (userType == 0) {
            // 是否是游客
            floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_window_visitor_hint"));
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_float_window_bg"));
        } else {
            if (messageCount == 0 && giftCount == 0) {
                // 无消息时
                floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_btn_selector"));
            } else {
                // 有消息时
                floatIcon.setImageResource(ResourceUtil.getDrawableId(context, "dk_suspension_btn_hint_selector"));
            }
        }

        floatBackgroundRes = getBackgroundRes();

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupShowing = false;
        }
        scheduleHide();
    }

    /**
     * Call once, when the window is no longer needed: it clears floatIcon and windowContainer, and
     * a second call would dereference the cleared floatIcon.
     */
    public void release() {
        floatIcon.setImageResource(0);
        floatIcon = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        windowContainer.removeAllViews();
        // getParent is non-null only if createView's addView ran; when createView returned early,
        // the container was never added and removeView is skipped.
        if (windowContainer.getParent() != null) {
            windowManager.removeView(windowContainer);
        }
        windowContainer = null;
        windowManager = null;
        unregisterStatusReceiver();
    }

    // 开启超时隐藏
    private void scheduleHide() {
        // Removing the pending callback first keeps at most one hide queued, so each interaction
        // restarts the full hideDelay countdown.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATE_SHOW:
                    if (SuspensionWindow.this.windowContainer != null) {
                        SuspensionWindow.this.windowContainer.setVisibility(View.VISIBLE);
                    }
                    break;

                case STATE_HIDE:
                    if (SuspensionWindow.this.windowContainer != null) {
                        SuspensionWindow.this.windowContainer.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set by the touch listener; toggleClickListener reads it so a drag does not toggle the popup,
     * and onTouch returns it to consume drag events.
     */
    private boolean isDragging = false;

    /**
     * Drives both dragging and tapping: DOWN records positions, stops the hide timer and shows the
     * pressed image; MOVE moves the window; UP restores the image, docks the window to a side and,
     * if the finger barely moved, toggles the popup.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The view's own onTouchEvent runs first so its standard handling still happens; its
            // result is returned only for actions other than down, up and move.
            boolean touch = view.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    // Cast to int before storing in a float, so the starting point is truncated to
                    // whole pixels.
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    // Cancels the pending hide so the icon cannot disappear while it is held.
                    handler.removeCallbacks(hideRunnable);
                    if (floatIcon != null) {
                        if (userType == 0) {
                            floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                    "dk_suspension_window_visitor_hint_press"));
                        } else {
                            if (messageCount == 0 && giftCount == 0) {
                                floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                        "dk_suspension_window_normal_press"));
                            } else {
                                floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                        "dk_suspension_window_normal_hint_press"));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int[] position = new int[2];

                    // After release the container is null; the event is consumed and nothing else
                    // happens.
                    if (windowContainer == null) {
                        return true;
                    }

                    if (floatIcon != null) {
                        if (userType == 0) {
                            floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                    "dk_suspension_window_visitor_hint"));
                        } else {
                            if (messageCount == 0 && giftCount == 0) {
                                floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                        "dk_suspension_window_normal"));
                            } else {
                                floatIcon.setImageResource(ResourceUtil.getDrawableId(context,
                                        "dk_suspension_window_normal_hint"));
                            }
                        }
                    }

                    // This branch runs only when the lift point is at least half the screen width
                    // away from the last applied move point. For example, on a 1080 px wide
                    // display the jump must be 540 px or more. It docks by where the container now
                    // sits, updates the layout and returns false, skipping the tap check and the
                    // hide timer.
                    windowContainer.getLocationOnScreen(position);
                    int displayOffset = SuspensionWindow.this.display.getWidth() / 2;
                    if (Math.abs(x - lastRawX) >= displayOffset) {
                        // 按下和抬起的距离超过屏幕一半时，停靠在左右边
                        if (position[0] < SuspensionWindow.this.display.getWidth() / 2) {
                            // 停靠在左边
                            layoutParams.x = 0;
                            isDockedLeft = true;
                        } else {
                            // 停靠在右边
                            isDockedLeft = false;
                        }
                        windowManager.updateViewLayout(view, layoutParams);
                        return false;
                    }
                    // Normal docking goes by the lift point: on a 1080 px wide display, a lift at
                    // x 600 is past 540, so the window docks right and isDockedLeft becomes false.
                    if (x < SuspensionWindow.this.display.getWidth() / 2) {
                        // 停靠在左边
                        layoutParams.x = 0;
                        isDockedLeft = true;
                    } else {
                        // 停靠在右边
                        layoutParams.x = SuspensionWindow.this.display.getWidth();
                        isDockedLeft = false;
                    }

                    // A tap is a lift within one eighth of the icon size of the down point on both
                    // axes; for a 96 px icon that is under 12 px, which toggles the popup instead
                    // of counting as a drag.
                    int touchMoveXThreshold = floatIcon.getWidth() / 8;
                    int touchMoveYThresthold = floatIcon.getHeight() / 8;
                    if (Math.abs(x - rawDownX) >= touchMoveXThreshold
                            || Math.abs(y - rawDownY) >= touchMoveYThresthold) {
                        isDragging = true;
                    } else {
                        isDragging = false;
                        toggleClickListener.onClick(windowContainer);
                    }
                    // After docking, the window is moved, the background is recomputed for the new
                    // side and the hide timer restarts.
                    windowManager.updateViewLayout(view, layoutParams);
                    floatBackgroundRes = getBackgroundRes();
                    scheduleHide();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // Moves of 10 px or less on both axes are not applied and do not update
                    // lastRawX and lastRawY, so they add up until the total passes 10 px.
                    if (Math.abs(moveX - lastRawX) > 10 || Math.abs(moveY - lastRawY) > 10) {
                        isDragging = true;
                        // x is absolute, the raw position minus the finger's offset in the icon:
                        // with the finger 15 px into the icon at raw x 400, the window's x becomes
                        // 385. y is moved by the change since the last applied move.
                        layoutParams.x = moveX - touchDownX;
                        layoutParams.y = (int) (layoutParams.y + (moveY - lastRawY));
                        if (windowManager != null) {
                            windowManager.updateViewLayout(view, layoutParams);
                        }
                        lastRawX = moveX;
                        lastRawY = moveY;
                    } else {
                        isDragging = false;
                    }
                    break;
                default:
                    return touch;
            }
            // Returning true consumes the event once a drag is detected; otherwise the event is
            // left to other handlers.
            return isDragging;
        }
    };

    /**
     * Returns a drawable resource id: the hint variant for guests or when any count is non-zero,
     * otherwise the plain variant, each in a left or right form chosen by isDockedLeft.
     */
    private int getBackgroundRes() {
        int level = 0;
        if (userType == 0 || messageCount != 0 || giftCount != 0) {
            level = isDockedLeft ? ResourceUtil.getDrawableId(context, "dk_suspension_btn_hint_left_selector")
                    : ResourceUtil.getDrawableId(context, "dk_suspension_btn_hint_right_selector");
        } else {
            level = isDockedLeft ? ResourceUtil.getDrawableId(context, "dk_suspension_btn_left_selector")
                    : ResourceUtil.getDrawableId(context, "dk_suspension_btn_right_selector");
        }
        return level;
    }

    /**
     * Returning false leaves a long press unconsumed; the listener has no other effect.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View view) {
            return false;
        }

    };

    /**
     * Closes the popup if it is showing. Otherwise it creates a new popup around the shared
     * rootView, shows it, fills its views and hides the floating icon container until the popup is
     * dismissed. Drags are ignored through isDragging.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 是否是拖动球体,并且释放时飞向左边或右边时,是则不处理此事件
            if (isDragging) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    popupShowing = false;
                    scheduleHide();
                }
            } else {
                // popupShowing is set before the popup is created; each path that closes the popup
                // in this class sets it back to false.
                popupShowing = true;

                popupWindow = new FloatPopupWindow(context, rootView);
                // The panel is 320 dp wide, converted to pixels for the current screen density.
                popupWindow.setWidth(LoginUtil.dip2px(context, 320.0F));
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context, "FloatPopWinowAnimation"));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchInterceptor(popupTouchListener);
                // Shown centered, relative to the window of the view that was tapped.
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // The container is hidden at the end of this branch, so this listener is where the
                // floating icon comes back after the popup closes.
                popupWindow.setOnDismissListener(new FloatPopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        windowContainer.setVisibility(View.VISIBLE);
                    }

                });

                // A click on the panel's own background closes it, just as a panel action would.
                rootView.setOnClickListener(outsideClickListener);
                scheduleHide();
                // Views are bound after the popup is shown, so the entries, badges and balance are
                // filled in on the visible panel.
                bindViews();
                
                Statistics.getInstance().onEventId("1");
                Statistics.getInstance().onEvent(context, "cp_window_statistic");

                if (windowContainer != null) {
                    windowContainer.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * Each touch-down inside the popup restarts the hide countdown; returning false lets the popup
     * handle the touch as usual.
     */
    private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                scheduleHide();
            }
            return false;
        }

    };

    /**
     * Besides closing the popup, it makes the floating icon visible again if it had been set to
     * GONE.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
                popupShowing = false;
                scheduleHide();
            }
            if (floatIcon.getVisibility() == View.GONE) {
                floatIcon.setVisibility(View.VISIBLE);
            }
        }

    };

    // 我的账户
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The login screen opens first; the two statistics events are recorded afterwards.
            openAccount();
            
            // 统计
            Statistics.getInstance().onEventId("3");
            Statistics.getInstance().onEvent(context, "cp_account_statistic");
        }

    };

    /**
     * Records the message event, plus a guest event for guests, then opens the message center
     * without the notice extra.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	// 统计
            Statistics.getInstance().onEventId("4");
            Statistics.getInstance().onEvent(context, "cp_message_statistic");
            if (userType == 0) {
            	Statistics.getInstance().onEventId("21");
                Statistics.getInstance().onEvent(context, "cp_visitor_message");
            }
            
            openMessageCenter(true);
        }

    };

    private View.OnClickListener importantInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Statistics.getInstance().onEventId("29");
            Statistics.getInstance().onEvent(context, "cp_importance_click");
            openMessageCenter(false);
            // Cleared after the intent has taken the notice, so the next bindViews hides the
            // notice bar.
            importantInfo = null;
        }

    };

    private View.OnClickListener forumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	// 统计
            Statistics.getInstance().onEventId("5");
            Statistics.getInstance().onEvent(context, "cp_forum_statistic");
            if (userType == 0) {
            	Statistics.getInstance().onEventId("23");
                Statistics.getInstance().onEvent(context, "cp_visitor_forum");
            }
            
            // A missing user ends the click here, and the forum URL must have been stored by
            // bindViews.
            BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getContext());
            if (user == null) {
                return;
            }
            // loginType is fixed at 2 and goes into the query string unchanged.
            int loginType = 2;
            String packageName;
            // When the configured appId matches the platform's app id, a fixed package name is
            // sent; otherwise this app's own package name is used.
            if (appId.equals(DkPlatformManager.getInstance().getAppId())) {
                packageName = "com.example.partnergame";
            } else {
                packageName = LoginUtil.getPackageName(context);
            }
            // The OAuth uid and token are appended to the link as they are, without URL encoding.
            String userId = user.getBaiduOAuthUid();
            String userToken = user.getBaiduOAuthAccessToken();
            String bbsUrl = urlMap.get(forumUrlKey);

            // The stored URL loses its last character before the query is appended; a value of 20
            // characters keeps its first 19. A null URL, when no forum item was bound, makes this
            // line throw.
            String link = bbsUrl.substring(0, bbsUrl.length() - 1) + "?logintype=" + loginType
                    + "&userid=" + userId + "&usertoken=" + userToken + "&packagename="
                    + packageName;

            openUrl("论坛", link);
        }

    };

    /**
     * Support opens first, then the general event and, for guests, the guest event are recorded.
     */
    private View.OnClickListener customerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openCustomer();
            
            // 统计
            Statistics.getInstance().onEventId("6");
            Statistics.getInstance().onEvent(context, "cp_customer_statistic");
            if (userType == 0) {
            	Statistics.getInstance().onEventId("24");
                Statistics.getInstance().onEvent(context, "cp_visitor_customer");
            }
        }

    };

    /**
     * 游客点击个人中心模块时触发
     */
    private View.OnClickListener visitorUpdateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (userType == 0) {
                DkPreferences.getInstance(DkPlatformManager.getInstance().getContext()).putBoolean("update_type", false);
                upgradeAccount();
                // 统计
                Statistics.getInstance().onEventId("10");
                Statistics.getInstance().onEvent(context, "cp_update_safe_statistic");
                Statistics.getInstance().onEventId("27");
                Statistics.getInstance().onEvent(context, "cp_visitor_update_bt");
            }
        }

    };

    /**
     * For guests the guest event is recorded before the gift screen opens; the general gift event
     * is recorded after it.
     */
    private View.OnClickListener giftsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (userType == 0) {
            	Statistics.getInstance().onEventId("25");
                Statistics.getInstance().onEvent(context, "cp_visitor_gifts");
            }

            openGifts();
            
            // 统计
            Statistics.getInstance().onEventId("9");
            Statistics.getInstance().onEvent(context, "cp_gifts_statistic");
        }

    };

    /**
     * Records the activity event, plus a guest event for guests, before opening the activity
     * screen.
     */
    private View.OnClickListener activityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// 统计
            Statistics.getInstance().onEventId("20");
            Statistics.getInstance().onEvent(context, "cp_activity_statistic");
            if (userType == 0) {
            	Statistics.getInstance().onEventId("26");
                Statistics.getInstance().onEvent(context, "cp_visitor_activity");
            }
            openActivities();
        }

    };

    /**
     * Users who are neither of the Baidu type nor guests get an account tip. Others, given a
     * non-blank bar name, record the event, reload the user, open the bar and, for type 3, sync
     * the login into the bar view. The popup closes and the hide timer restarts in every case,
     * even with no current user.
     */
    private View.OnClickListener tiebaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getContext());
            if (user != null) {
                // Baidu-type users pass this check, and so do guests of any type, because both
                // parts must hold for the tip to show.
                if (user.getUserType() != BDPlatformUser.UserType.Baidu && !user.isGuest()) {
                    LoginUtil.showAccountTip();
                } else if (tiebaBarName != null && tiebaBarName.trim().length() > 0) {
                    // 统计
                	Statistics.getInstance().onEventId("11");
                    Statistics.getInstance().onEvent(context, "cp_tieba_statistic");
                    
                    // Reloads the user so userType reflects the current account before choosing
                    // between syncing the login and recording the guest event.
                    loadUserInfo();
                    TiebaSDK.openBar(context, tiebaBarName);
                    if (3 == userType) {
                        // 百度用户
                        BDPlatformUser baiduUser = UserManager.getInstance().getCurrentUser(context);
                        if (baiduUser != null) {
                            TiebaSDK.syncLogin(baiduUser.getBaiduAccountName(),
                                    baiduUser.getBaiduBDUSS(), baiduUser.getBaiduOAuthAccessToken(),
                                    baiduUser.getBaiduOAuthUid(), context);
                        }
                    } else if (userType == 0) {
                    	Statistics.getInstance().onEventId("22");
                        Statistics.getInstance().onEvent(context, "cp_visitor_tieba");
                    }
                }
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
                popupShowing = false;
            }
            scheduleHide();
        }

    };

    /**
     * Routes the three refresh broadcasts: a message refresh with its unread count, a gift refresh
     * that resets the gift count, and a visitor update that redraws for the current user. A
     * receiver registered without a handler runs onReceive on the main thread, so these UI updates
     * happen there.
     */
    class StatusReceiver extends BroadcastReceiver {

        private StatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bridetra.ACTION_MESSAGE_REFRESH".equals(action)) {
                int count = intent.getIntExtra("unreadCount", 0);
                // A missing extra defaults to 0, which clears the message badge; negative counts
                // are ignored.
                if (count >= 0) {
                    updateMessageCount(count);
                }
            } else if ("com.bridetra.ACTION_GIFT_REFRESH".equals(action)) {
                updateGiftCount();
            } else if ("com.bridetra.ACTION_VISITOR_UPDATE".equals(action)) {
                refreshView();
            }
        }

    }

    private StatusReceiver statusReceiver;

    /**
     * The null check registers at most one receiver per instance; it listens for the gift, message
     * and visitor actions, and runs from setupWindow before the window exists.
     */
    private void registerStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bridetra.ACTION_GIFT_REFRESH");
            filter.addAction("com.bridetra.ACTION_MESSAGE_REFRESH");
            filter.addAction("com.bridetra.ACTION_VISITOR_UPDATE");

            context.registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Called from release; it runs only if a receiver was registered.
     */
    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
        }
    }
}
