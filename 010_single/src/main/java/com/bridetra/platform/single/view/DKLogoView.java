/*
 * Displays a splash logo whose picture and click behaviour come from a LogoInfo object cached on
 * disk. Building the view inflates the layout, wires the click listener and starts a background
 * thread. That thread reads the cache and, through a Handler, sets the image and whether it is
 * clickable. It also fills the logoInfo and logoType fields the click listener reads later. A
 * click with a non-zero type turns the cached item into an ItemInfo and asks LogoManager to launch
 * it, or to prepare and start it when launching fails.
 */
package com.bridetra.platform.single.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.item.ItemInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.LogoItem;
import com.bridetra.platform.single.manager.LogoManager;
import com.bridetra.platform.single.util.BrowserUtil;
import com.bridetra.platform.single.util.ClickFilter;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneInfo;
import com.bridetra.platform.single.util.ResourceUtil;

@SuppressLint("NewApi")
public class DKLogoView extends LinearLayout {
    private Context context;
    private LinearLayout.LayoutParams layoutParams;
    private String channel;
    private ImageView logoImage;
    private LogoInfo logoInfo;
    private Bitmap logoBitmap;
    private ImageView timeImage;
    private int logoType;
    private static Logger logger = Logger
            .getLogger(DKLogoView.class.getSimpleName());
    private AsyncTask<Void, Void, Bitmap> loadTask;

    /**
     * Receives the results posted by loadThread. A what of 100 carries a bitmap in obj and the
     * logo type in arg1, a what of 101 asks for the bundled "shanping_1" drawable, and any other
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (100):
                    Log.d("msg.what:", msg.what + "");
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A null bitmap, meaning the image could not be loaded from the cache, falls
                    // back to "shanping_1" just as a 101 message does.
                    if (bitmap != null) {
                        logoImage.setImageBitmap(bitmap);
                    } else {
                        logoImage
                                .setImageResource(ResourceUtil
                                        .getDrawableId(context, "shanping_1"));
                    }

                    int flag = Integer.valueOf(msg.arg1);
                    // Type 0 disables the image and type 2 enables it. Any other type leaves the
                    // state set in buildLayout, so the image stays clickable.
                    if (flag == 0) {
                        logoImage.setClickable(false);
                        logoImage.setEnabled(false);
                        logoImage.setFocusable(false);
                    } else if (flag == 2) {
                        logoImage.setClickable(true);
                        logoImage.setEnabled(true);
                        logoImage.setFocusable(true);
                    }
                    break;
                case (101):
                    Log.d("msg.what:", msg.what + "");
                    logoImage
                            .setImageResource(ResourceUtil
                                    .getDrawableId(
                                            context,
                                            "shanping_1"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started from init, so it runs once per view. Field initializers run before the constructor
     * body, so handler already exists when init starts this thread. It writes logoInfo and
     * logoType from its own thread, and the click listener reads those same fields on the UI
     * thread.
     */
    Thread loadThread = new Thread() {
        @Override
        public void run() {
            logoInfo = (LogoInfo) BrowserUtil
                    .readObject(
                            BrowserUtil.cacheDir,
                            BrowserUtil.logoCacheFile);

            Message message = new Message();
            if (logoInfo != null) {
                // Display mode 1 skips both the image and the type. The default drawable is shown
                // and logoType stays at the int default 0, so clicks do nothing.
                if (logoInfo.getDisplayMode() == 1) {
                    message.what = 101;
                    handler.sendMessage(message);
                } else {
                    Bitmap bitmap = BrowserUtil
                            .loadBitmap(BrowserUtil.cacheDir,
                                    logoInfo.getImageUrl(),
                                    (BitmapFactory.Options) null);

                    // The type is kept in logoType for the click listener and also sent in arg1 so
                    // the Handler can set clickability.
                    logoType = logoInfo.getLogoType();

                    message.what = 100;
                    message.arg1 = logoType;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                    logger.debug("zoudaolezheli,xianchengyiqidong");
                }
            } else {
                // A cache miss, where readObject gave null, is treated like display mode 1.
                message.what = 101;
                handler.sendMessage(message);
            }

            logger.debug("logoType2:" + logoType);
        }
    };

    public DKLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DKLogoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters here: buildLayout must assign logoImage before loadThread starts, because the
     * Handler writes to logoImage when the thread's message arrives.
     */
    private void init(Context c) {
        this.context = c;
        this.channel = PhoneInfo.getChannel(context);
        buildLayout();
        loadThread.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending loadTask and recycles the bitmap it delivered before detaching, so
        // that bitmap's memory is released along with the view.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (logoBitmap != null) {
            logoBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    private void buildLayout() {
        this.setOrientation(LinearLayout.VERTICAL);

        this.layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT in both directions and weight 1, the inflated layout fills this
        // vertical LinearLayout.
        layoutParams.weight = 1;

        View v = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "dk_logoview"),
                null);
        this.addView(v, layoutParams);

        logoImage = (ImageView) v.findViewById(ResourceUtil.getViewId(
                context, "shanping"));
        // 设置可点击
        logoImage.setClickable(true);
        logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks for which ClickFilter.isFastClick returns true are dropped before
                // anything else is checked.
                boolean clickResult = ClickFilter.isFastClick();
                if (clickResult) {
                    return;
                }

                // Type 0 makes the logo inert even though it is clickable. This is the value
                // before the cache is read and the value kept for display mode 1.
                if (logoType == 0) {
                    return;
                }
                logger.debug("logoType2:" + logoType);
                ItemInfo itemInfo = new ItemInfo();
                // Without cached info the ItemInfo stays empty, and that empty item is still
                // passed to LogoManager below.
                if (logoInfo != null) {

                    LogoItem logoItem = logoInfo.getLogoItem();
                    itemInfo.setId(logoItem.getId());
                    itemInfo.setName(logoItem.getName());
                    itemInfo.setPackageName(logoItem.getPackageName());
                    itemInfo.setVersionCode(logoItem.getVersionCode());
                    itemInfo.setSize(logoItem.getSize());

                    itemInfo.setIconUrl(logoItem.getIconUrl());
                    itemInfo.setDownloadUrl(logoItem.getDownloadUrl());
                    itemInfo.setDescription(logoItem.getDescription());

                    itemInfo.setType(logoItem.getType());

                }
                LogoManager logomgr = LogoManager
                        .getInstance();
                // tryLaunch receives the item's type, package, version, class name and launch
                // params, plus Constants.LOGO_SOURCE. Class name and launch params are not copied
                // from LogoItem above, so they hold whatever a new ItemInfo holds.
                boolean isLaunchResult = logomgr.tryLaunch(context,
                        itemInfo.getType(),
                        itemInfo.getPackageName(), itemInfo.getVersionCode(),
                        itemInfo.getClassName(), itemInfo.getLaunchParams(),
                        Constants.LOGO_SOURCE);
                // When launching fails, the item is handed to prepare with a null first argument
                // and false, and start then runs the manager with this context.
                if (!isLaunchResult) {
                    logomgr.prepare(null, itemInfo,
                            false);
                    logomgr.start(context);
                }
            }
        });

        timeImage = (ImageView) v.findViewById(ResourceUtil
                .getViewId(context, "logo_time"));
    }

    /**
     * A second loading path built on AsyncTask. doInBackground reads the same cache and loads the
     * image, and onPostExecute on the UI thread shows it or the default drawable. Unlike
     * loadThread it ignores display mode and logo type. It keeps the bitmap in logoBitmap and the
     * task in loadTask so onDetachedFromWindow can cancel and recycle them.
     */
    private void loadLogoAsync() {
        loadTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                logger.debug("doInBackground,  drt = "
                        + BrowserUtil.cacheDir);

                logoInfo = (LogoInfo) BrowserUtil
                        .readObject(
                                BrowserUtil.cacheDir,
                                BrowserUtil.logoCacheFile);

                logger.debug("doInBackground,  logoinfo = "
                        + logoInfo);
                if (logoInfo != null) {

                    String url = logoInfo.getImageUrl();
                    Bitmap bitmap = BrowserUtil
                            .loadBitmap(BrowserUtil.cacheDir,
                                    url,
                                    (BitmapFactory.Options) null);

                    logger.debug("doInBackground,  url = " + url
                            + " bitmap = " + bitmap);

                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                // Cleared first so that a null result leaves no earlier bitmap referenced.
                logoBitmap = null;
                if (result != null) {
                    logger.debug("onPostExecute,  result != null");
                    logoBitmap = result;
                    logoImage.setImageBitmap(logoBitmap);
                } else {
                    logger.debug("onPostExecute,  shanping_1");
                    logoImage.setImageResource(ResourceUtil
                            .getDrawableId(context,
                                    "shanping_1"));
                }
            }

        };

        loadTask.execute();
    }

}
