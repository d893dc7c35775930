/*
 * Shows one ad from an OrderDetail in an overlay window, either as a full-width fixed banner or as
 * a narrower slide panel that drops in from above. show() saves the item and builds the window
 * parameters with setupWindow(), then calls dispatchShow(). dispatchShow() either shows the ad at
 * once or arms a one-second timer. DelayTask and messageHandler move the delayed show, auto-close
 * and slide-out onto the handler's thread. Flags in the "isShow" SharedPreferences ("isView",
 * "isBanShowFinish", "isBannerViewShow") decide whether a new show may start, and a tap on the ad
 * passes a RecommendGameData tag to GameDownloadManager.
 */
package com.bridetra.platform.single.suspend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.item.OrderDetail;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.payment.GameDownloadManager;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 幻灯片横幅广告视图
 */
public class BannerSuspensionView extends BaseSuspensionView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Single instance for the process, created lazily by getInstance(); it keeps the Context from
     * the first call.
     */
    private static BannerSuspensionView instance = null;

    /**
     * Message codes for messageHandler: DelayTask posts 5 and 6, restoreView() posts 1 and 3, and
     * dismissView() posts 2 and 4.
     */
    private final static int MSG_SHOW_BANNER = 1;
    private final static int MSG_HIDE_BANNER = 2;
    private final static int MSG_SHOW_SLIDE = 3;
    private final static int MSG_HIDE_SLIDE = 4;
    private final static int MSG_START_SLIDE_ANIM = 5;
    private final static int MSG_DELAYED_SHOW = 6;

    private Context context;

    private RelativeLayout bannerView;
    private RelativeLayout slideView;
    private RelativeLayout slideContent;

    private ImageView bannerImage;
    private ImageView slideImage;
    private ImageView closeButton;

    private RelativeLayout downloadArea;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ActivityManager activityManager;

    /**
     * Copied from item.getCode() in setupWindow(): 0 selects the fixed banner and 1 the slide
     * panel; with any other value the show methods, image loaders and MSG_DELAYED_SHOW do nothing.
     */
    private int layoutType;
    private Timer timer;
    private DelayTask timerTask;
    private boolean expanded = false;
    /**
     * Seeded from "isView" in the constructor and set true by show(), so this instance dispatches
     * at most one ad.
     */
    private boolean viewShown;
    /**
     * Snapshot of "isBanShowFinish" taken in show(); it is false while a show, animation or timer
     * started by this class is still running.
     */
    private boolean banShowFinished;
    private boolean bannerViewShow;
    private boolean bannerShowing;
    private OrderDetail adItem;

    /**
     * item.getType() stored by dispatchShow(); 0 means a delayed show, and DelayTask then sets it
     * to -1 so that later timer runs start the slide-out instead.
     */
    private int pendingAction;

    // A pending action of 0 shows the ad once; any later run starts the slide-out animation.
    private class DelayTask extends TimerTask {
        @Override
        public void run() {
            if (pendingAction == 0) {
                messageHandler.sendEmptyMessage(MSG_DELAYED_SHOW);
                // Example for type 0: the first run after 1 s posts MSG_DELAYED_SHOW and stores
                // -1. The timer armed 8 s later by scheduleAutoClose() then takes the else branch
                // and slides the panel out.
                pendingAction = -1;
            } else {
                messageHandler.sendEmptyMessage(MSG_START_SLIDE_ANIM);
            }
        }
    }

    /**
     * Built with the no-argument Handler, so it is bound to the Looper of the thread that creates
     * the instance; Timer threads post here so that view changes happen on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every handled message first stores "isBanShowFinish" as true, which lets a later
            // show() start again whichever action follows.
            preferences.edit().putBoolean("isBanShowFinish", true).commit();
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_BANNER:
                    // Read again here because a tap on the ad or on the close button may have
                    // stored false; in that case the banner stays hidden.
                    bannerViewShow = preferences.getBoolean("isBannerViewShow", true);
                    if (bannerView != null && bannerViewShow) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HIDE_BANNER:
                    if (bannerView != null){
                        bannerView.setVisibility(View.GONE);
                    }
                    // Storing "isView" as true means any instance built later reads viewShown as
                    // true and will not show an ad.
                    preferences.edit().putBoolean("isView", true).commit();
                    break;
                case MSG_SHOW_SLIDE:
                    if (slideView == null || slideContent == null)
                        break;
                    slideView.setVisibility(View.VISIBLE);
                    if (slideContent != null) {
                        scheduleAutoClose();
                    }
                    // slideView is kept so the slide window can still be hidden or removed later.
                    break;
                case MSG_HIDE_SLIDE:
                    if (slideView != null) {
                        slideView.setVisibility(View.GONE);
                    }
                    preferences.edit().putBoolean("isView", true).commit();
                    break;
                case MSG_START_SLIDE_ANIM:
                    if (slideContent != null) {
                        slideContent.startAnimation(slideOutAnimation);
                        // Clearing slideContent keeps a repeated MSG_START_SLIDE_ANIM from
                        // restarting the animation and stops restoreView() from showing the slide
                        // again.
                        slideContent = null;
                    }
                    break;
                case MSG_DELAYED_SHOW:
                    // End of the delayed path from dispatchShow() for type 0; it uses the adItem
                    // saved by show().
                    if (layoutType == 0) {
                        showBannerView(adItem);
                    }else if (layoutType == 1) {
                        showSlideView(adItem);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private SharedPreferences preferences;

    /**
     * Forces "isBanShowFinish" and "isBannerViewShow" to true on creation, but keeps the stored
     * "isView". An ad already marked as viewed therefore stays suppressed for this instance.
     */
    public BannerSuspensionView(Context context) {
        super(context);
        this.context = context;
        preferences = this.context.getSharedPreferences("isShow", 0);
        //Initialize the shared preferences
        viewShown = preferences.getBoolean("isView", false);
        preferences.edit().putBoolean("isBanShowFinish", true).commit();
        preferences.edit().putBoolean("isBannerViewShow",true).commit();
        banShowFinished = preferences.getBoolean("isBanShowFinish", true);
        bannerViewShow=preferences.getBoolean("isBannerViewShow",true);
    }

    /**
     * Later Context arguments are ignored once the instance exists.
     */
    public static BannerSuspensionView getInstance(Context context) {
        if (instance == null) {
            instance = new BannerSuspensionView(context);
        }

        return instance;
    }

    public void show(OrderDetail item, boolean expand) {
        if (context != null) {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            adItem = item;
            expanded = expand;

            //Returns a preference value.
            bannerViewShow=preferences.getBoolean("isBannerViewShow",true);
            banShowFinished = preferences.getBoolean("isBanShowFinish", true);

            // Runs on every call, even when nothing will be shown, so layoutType and the window
            // size always follow the latest item and expand flag.
            setupWindow(adItem);

            // Shows only when no other show is in progress and this instance has not shown an ad
            // yet. viewShown is set below together with "isView", so a second call on the same
            // instance does not show again.
            if (banShowFinished && !viewShown) {
                viewShown = true;
                preferences.edit().putBoolean("isView", true).commit();
                dispatchShow(adItem);
            }
        }
    }

    /**
     * Must run before updateLayoutSize(), dispatchShow() and either show method, since they use
     * windowManager, layoutParams, inflater and layoutType set here. The window sits at top
     * centre, is translucent and is not focusable. FLAG_NOT_TOUCH_MODAL lets touches outside it
     * reach the windows below.
     */
    public void setupWindow(OrderDetail item) {

        layoutType = item.getCode();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces the handler made by the base constructor with one on the calling thread;
        // postHide() and cancelHideCallback() use whichever handler is current.
        handler = new Handler();

        updateLayoutSize();
    }

    /**
     * Height is 15% of the display when expanded and 10% otherwise. The banner (type 0) is always
     * full width, and the slide is 50% wide when expanded and 70% when not. Example: a collapsed
     * slide on 1080x1920 gets 192 high by 756 wide.
     */
    public void updateLayoutSize() {

        Display display = windowManager.getDefaultDisplay();

        if (expanded) {
            if (layoutType == 0) {
                layoutParams.height = (int) (display.getHeight() * 0.15);
                layoutParams.width = display.getWidth();
            } else {
                layoutParams.height = (int) (display.getHeight() * 0.15);
                layoutParams.width = (int) (display.getWidth() * 0.5);
            }
        } else {
            if (layoutType == 0) {
                layoutParams.height = (int) (display.getHeight() * 0.1);
                layoutParams.width = display.getWidth();
            } else {
                layoutParams.height = (int) (display.getHeight() * 0.1);
                layoutParams.width = (int) (display.getWidth() * 0.7);
            }
        }
    }

    /**
     * 显示广告图片
     */
    public void dispatchShow(OrderDetail item) {
        // Type 0 defers the show through scheduleSlideStart() and type 1 shows at once. Any other
        // type, or a stored "isBannerViewShow" of false, shows nothing.
        pendingAction = item.getType();
        if(bannerViewShow) {
            if (pendingAction == 0) {
                scheduleSlideStart();
            } else if (pendingAction == 1) {
                if (layoutType == 0) {
                    showBannerView(item);
                } else if (layoutType == 1) {
                    showSlideView(item);
                }
            }
        }
    }

    /**
     * 创建定时器，启动广告出场动画
     */
    public void scheduleSlideStart() {
        // Storing false blocks show() from starting another ad until messageHandler stores true
        // again.
        preferences.edit().putBoolean("isBanShowFinish", false).commit();
        try {
            timer = null;
            timerTask = null;
            timer = new Timer();
            timerTask = new DelayTask();
            // One-shot run after 1000 ms; because pendingAction is still 0, DelayTask posts
            // MSG_DELAYED_SHOW.
            timer.schedule(timerTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms an 8000 ms one-shot DelayTask. When pendingAction is 1 or already -1, its run posts
     * MSG_START_SLIDE_ANIM and the panel slides out.
     */
    public void scheduleAutoClose() {
        preferences.edit().putBoolean("isBanShowFinish", false).commit();
        try {
            timer = null;
            timerTask = null;
            timer = new Timer();
            timerTask = new DelayTask();
            timer.schedule(timerTask, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显现横幅广告
     */
    private void showBannerView(OrderDetail item) {
        if (context == null)
            return;

        // Nothing is shown while a home-screen app is on top or this app's process is not in the
        // foreground; the flags are then left unchanged.
        if (isLauncherOnTop() || !isAppInForeground(context))
            return;
        //Banner ad display, record once.
        StatisticsManager.getInstance().reportEvent("ads_show", "", "", 2);
        preferences.edit().putBoolean("isBanShowFinish", false).commit();

        bannerView = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_banner_fix_view"), null);

        downloadArea = (RelativeLayout) bannerView.findViewById(ResourceUtil.getViewId(context, "rl_banner_fix_download"));
        downloadArea.setOnClickListener(this);
        // The tag carries the download data that handleClick() reads when the area is tapped.
        downloadArea.setTag(buildItem(item));

        closeButton = (ImageView) bannerView.findViewById(ResourceUtil.getViewId(context, "iv_banner_fix_close"));
        closeButton.setOnTouchListener(this);

        bannerImage = (ImageView) bannerView.findViewById(ResourceUtil.getViewId(context, "iv_banner_fix"));
        windowManager.addView(bannerView, layoutParams);

        // Offline, the bundled "banner_normal" drawable is shown instead of the remote image.
        if (NetworkUtil.isNetworkAvailable()) {
            loadBannerImage(item);
        } else {
            showDefaultImage();
        }
    }

    /**
     * 显现幻灯片广告
     */
    private void showSlideView(OrderDetail item) {
        if (context == null)
            return;

        if (isLauncherOnTop() || !isAppInForeground(context))
            return;
        //Slide ad display, Record once.
        StatisticsManager.getInstance().reportEvent("ads_show", "", "", 1);

        // Must run before slideContent.startAnimation(), since it creates both animations;
        // MSG_START_SLIDE_ANIM later uses slideOutAnimation from here.
        initAnimations();
        preferences.edit().putBoolean("isBanShowFinish", false).commit();

        slideView = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_banner_slide_view"), null);

        slideImage = (ImageView) slideView.findViewById(ResourceUtil.getViewId(context, "iv_banner_slide"));
        slideImage.setOnClickListener(this);
        slideImage.setTag(buildItem(item));

        slideContent = (RelativeLayout) slideView.findViewById(ResourceUtil.getViewId(context, "rl_banner_slide"));
        slideContent.startAnimation(slideInAnimation);

        windowManager.addView(slideView, layoutParams);

        if (NetworkUtil.isNetworkAvailable()) {
            loadBannerImage(item);
        } else {
            showDefaultImage();
        }
        // Arms the 8 s auto-close; MSG_SHOW_SLIDE arms it again when a hidden slide is restored.
        scheduleAutoClose();
    }

    /**
     * Relies on the show method having already set bannerImage or slideImage for the current
     * layoutType.
     */
    public void loadBannerImage(OrderDetail item) {
        if (layoutType == 0) {
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            displayImage(item.getUrl(), bannerImage);
        } else if (layoutType == 1) {
            slideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            displayImage(item.getUrl(), slideImage);
        }
    }

    public void showDefaultImage() {
        if (layoutType == 0) {
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerImage.setImageResource(ResourceUtil.getDrawableId(context, "banner_normal"));
        } else if (layoutType == 1) {
            slideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            slideImage.setImageResource(ResourceUtil.getDrawableId(context, "slide_normal"));
        }
    }

    /**
     * Returns the text after the last '/', or the input unchanged when it has none or is null;
     * "a/b/c.png" gives "c.png".
     */
    public String getFileName(String filePath) {
        if (filePath != null) {
            int start = filePath.lastIndexOf("/");
            if (start != -1) {
                filePath = filePath.substring(start + 1);
            }
        }
        return filePath;
    }

    /**
     * 加载网络图片
     */
    public void displayImage(String imageUrl, ImageView imageView) {
        // Checks the network again; when offline or when no loader is available, the ImageView
        // keeps whatever it already shows.
        if (NetworkUtil.isNetworkAvailable()) {
            ImageLoader imageLoader = ImageLoaderHelper.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(imageUrl, imageView);
            }
        }
    }

    /**
     * Maps OrderDetail's general-purpose fields onto download data: getDate becomes the game id,
     * getSubtitle the download URL, getRemark the APK size and getExtra3 the package name.
     */
    private RecommendGameData buildItem(OrderDetail item) {
        RecommendGameData data = new RecommendGameData();

        data.setGameId(item.getDate());
        data.setGameName(item.getName());
        data.setApkName(item.getStatus());
        data.setGameDownloadUrl(item.getSubtitle());
        data.setApkSize(item.getRemark());
        data.setGameIconUrl(item.getUrl());
        data.setHDownApkName(item.getExtra1());
        data.setIsSupportHDown(item.getCount());
        data.setGameDesc(item.getExtra2());
        data.setPackageName(item.getExtra3());
        return data;
    }

    private void initAnimations() {
        // Slide-in moves the panel from one full height of its own above its place down to its
        // place over 3000 ms; fill-after holds the final position.
        slideInAnimation = new TranslateAnimation(// 图片动画
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(3000);
        slideInAnimation.setFillAfter(true);

        // Slide-out is the reverse: it moves from its place to one height above over 3000 ms and
        // stays there.
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnimation.setDuration(3000);
        slideOutAnimation.setFillAfter(true);

        // Every slide-in callback stores "isBanShowFinish" as false, so no new show starts while
        // the panel is entering.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                preferences.edit().putBoolean("isBanShowFinish", false).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                preferences.edit().putBoolean("isBanShowFinish", false).commit();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                preferences.edit().putBoolean("isBanShowFinish", false).commit();
            }
        });
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                preferences.edit().putBoolean("isBanShowFinish", false).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                preferences.edit().putBoolean("isBanShowFinish", false).commit();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // "isView" is cleared before dismissView() posts MSG_HIDE_SLIDE, and that handler
                // stores it as true again once the window is hidden.
                preferences.edit().putBoolean("isView", false).commit();
                dismissView();
            }
        });
    }

    /**
     * The banner takes precedence over the slide. With neither view present, the value cached by
     * the last check is returned, which starts as false.
     */
    public boolean isViewVisible() {
        if (bannerView != null) {
            if (bannerView.getVisibility()==View.VISIBLE){
                bannerShowing=true;
            }else {
                bannerShowing=false;
            }
        }else if (slideView != null){
            // Only a present slideView is checked for visibility.
            if (slideView.getVisibility()==View.VISIBLE){
                bannerShowing=true;
            }else {
                bannerShowing=false;
            }
        }

        return bannerShowing;
    }

    /**
     * Shows the hidden window again; the slide comes back only while slideContent is set, that is,
     * before its slide-out began.
     */
    public void restoreView() {
        if (!isViewVisible()) {
            if (bannerView != null) {
                messageHandler.sendEmptyMessage(MSG_SHOW_BANNER);
            } else if (slideView != null && slideContent != null) {
                messageHandler.sendEmptyMessage(MSG_SHOW_SLIDE);
            }
        }
    }
    /**
     * The banner is hidden only after "isBannerViewShow" became false through a tap or the close
     * button. Otherwise the slide branch is tried.
     */
    public void dismissView() {
        bannerViewShow=preferences.getBoolean("isBannerViewShow",true);
        if(isViewVisible()) {
            if (bannerView != null && !bannerViewShow) {
                messageHandler.sendEmptyMessage(MSG_HIDE_BANNER);
            } else if (slideView != null) {
                messageHandler.sendEmptyMessage(MSG_HIDE_SLIDE);
            }
        }
    }
    /**
     * Detaches at most one window, the banner first. windowManager is cleared, so setupWindow()
     * must run again before another ad can be added.
     */
    public void removeView() {
        if (bannerView != null) {
            windowManager.removeView(bannerView);
            bannerView.removeAllViews();
            bannerView = null;
        } else if (slideView != null) {
            windowManager.removeView(slideView);
            slideView.removeAllViews();
            slideView = null;
        }
        windowManager = null;
    }

    /**
     * Removes a pending hideRunnable only from the handler that is current now.
     */
    public void cancelHideCallback() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * hideRunnable acts on the base class's shared view and image, after hideDelay (4000 ms unless
     * changed).
     */
    private void postHide() {
        if (context != null) {
            handler.postDelayed(hideRunnable, hideDelay);
        }
    }

    /**
     * isBanner picks the download source constant. The download starts, and the hide is scheduled,
     * only when checkDownload() returns false.
     */
    private void handleClick(View v, boolean isBanner) {
        if (v.getTag() instanceof RecommendGameData) {
            RecommendGameData dataItem = (RecommendGameData) v.getTag();

            GameDownloadManager gameDownloadManager = GameDownloadManager
                    .getInstance();
            int tag = Constants.DOWNLOAD_FROM_BANNER_FIX;
            if (!isBanner) {
                tag = Constants.DOWNLOAD_FROM_BANNER_SLIDE;
            }
            boolean apkExist = gameDownloadManager.checkDownload(context,
                    dataItem.getGameId(), dataItem.getApkName(),
                    dataItem.getApkSize(), dataItem.getPackageName(),
                    dataItem.getVersionCode(), tag);

            if (!apkExist) {
                gameDownloadManager.setGameData(null, dataItem,
                        false);
                gameDownloadManager.startDownload(context);
                postHide();
            }
        }
    }

    /**
     * A null process list counts as not in the foreground. A match needs a process named exactly
     * like the package with IMPORTANCE_FOREGROUND.
     */
    private boolean isAppInForeground(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;
        final String pkgName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断广告是否显示在桌面。
     */
    private boolean isLauncherOnTop() {
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
            List<String> launcherPackageNames = getLauncherPackages();
            return launcherPackageNames.contains(topPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 返回桌面程序的包名
     */
    private List<String> getLauncherPackages() {
        // Collects the package of every activity that resolves ACTION_MAIN with CATEGORY_HOME
        // under MATCH_DEFAULT_ONLY.
        List<String> result = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            result.add(resolveInfo.activityInfo.packageName);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ClickThrottle.isRapidClick(500)) {
            return;
        }

        // Ids are looked up by resource name on each tap. Storing "isBannerViewShow" as false
        // keeps MSG_SHOW_BANNER and dispatchShow() from showing the banner again, and lets
        // dismissView() hide it.
        if (id == ResourceUtil.getViewId(context, "rl_banner_fix_download")) {
            preferences.edit().putBoolean("isBannerViewShow",false).commit();
            //Banner ad click, record once.
            StatisticsManager.getInstance().reportEvent("ads_pv", "", "", 2);
            handleClick(v, true);
        } else if (id == ResourceUtil.getViewId(context, "iv_banner_slide")) {
            preferences.edit().putBoolean("isBannerViewShow",false).commit();
            //Slide ad click, record once.
            StatisticsManager.getInstance().reportEvent("ads_pv", "", "", 1);
            handleClick(v, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN is consumed: it swaps the close icon, stores the flags that stop later
        // banner shows, and reopens the "isBanShowFinish" gate; other actions return false.
        if (action == MotionEvent.ACTION_DOWN) {
            closeButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_banner_close_icon_click"));
            preferences.edit().putBoolean("isBannerViewShow",false).commit();
            preferences.edit().putBoolean("isBannerCloseViewShow",false).commit();
            preferences.edit().putBoolean("isBanShowFinish", true).commit();
            return true;
        }
        return false;
    }
}
