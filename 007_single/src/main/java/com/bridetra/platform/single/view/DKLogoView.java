/*
 * Shows a full-size logo image read from local storage and turns a tap on that image into a game
 * download. During construction, init reads a version code, builds the views, and starts a
 * background thread. That thread loads the logo record and its bitmap from FormatUtil's logo
 * directory and hands both to the main-thread handler in a message. The handler sets the image and
 * enables or disables it according to the logo type. The click listener reads the logoInfo and
 * logoType fields written by that thread. On detach, any pending load task is cancelled and a held
 * bitmap is recycled.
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

import com.bridetra.platform.single.ads.DownloadManager;
import com.bridetra.platform.single.item.LogoDownloadData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;

@SuppressLint("NewApi")
public class DKLogoView extends LinearLayout {

    private static Logger LOG = Logger.getLogger(DKLogoView.class.getSimpleName());

    private Context context;

    private String channelId;

    private LinearLayout.LayoutParams layoutParams;

    private ImageView logoImage;

    private AsyncTask<Void, Void, Bitmap> loadTask;

    private Bitmap logoBitmap;

    private LogoInfo logoInfo;

    private ImageView countdownImage;

    private int logoType;

    /**
     * A Handler created with no arguments is bound to the looper of the thread that constructs the
     * view. Its messages are therefore handled on that thread, where it is legal to change
     * logoImage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Only message 100 is handled. Any other message is ignored.
                case 100:
                    Log.d("msg.what:", msg.what + "");
                    Bitmap bitmap = (Bitmap)msg.obj;
                    if (bitmap != null) {
                        logoImage.setImageBitmap(bitmap);
                    }
                    // arg1 carries the logo type. Type 0 disables the image and type 2 enables it.
                    // Any other value leaves the clickable state set in initViews unchanged.
                    int type = Integer.valueOf(msg.arg1);
                    if (type == 0) {
                        logoImage.setClickable(false);
                        logoImage.setEnabled(false);
                        logoImage.setFocusable(false);
                    } else if (type == 2) {
                        logoImage.setClickable(true);
                        logoImage.setEnabled(true);
                        logoImage.setFocusable(true);
                    }
                    break;
            }
        }
    };

    /**
     * The thread is created as a field, so it exists once per view. It is started only from init,
     * because starting the same Thread twice throws IllegalThreadStateException.
     */
    Thread loadThread = new Thread() {

        @Override
        public void run() {

            // This runs off the main thread. The logoInfo it assigns here is later read by the
            // click listener.
            logoInfo = (LogoInfo)FormatUtil.loadLogoInfo(FormatUtil.logoDir, FormatUtil.logoKey);
            Bitmap bitmap = null;
            Message message = new Message();
            // If the record is missing or its status is 1, no message is sent. logoType then keeps
            // its default of 0, so later clicks return early in the listener.
            if (logoInfo != null && logoInfo.getLogoStatus() != 1) {
                bitmap = FormatUtil.loadBitmap(FormatUtil.logoDir, logoInfo.getLogoUrl(),
                        (BitmapFactory.Options)null);
                logoType = logoInfo.getLogoType();
                message.what = 100;
                message.arg1 = logoType;
                // The bitmap may be null. The handler then keeps the current image but still
                // applies the logo type.
                message.obj = bitmap;
                handler.sendMessage(message);
            }
            LOG.debug("logoType2:" + logoType);
        }
    };

    public DKLogoView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Both constructors go through init, so every instance builds its views and starts the
        // load thread.
        init(context);
    }

    public DKLogoView(Context context) {

        super(context);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        channelId = DeviceInfo.getVersionCode(context);
        initViews();
        // The thread starts only after initViews, so logoImage is already assigned before any
        // message can reach the handler.
        loadThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {

        if (loadTask != null) {
            // Passing true allows a running doInBackground to be interrupted. Clearing the field
            // drops the reference to the cancelled task.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (logoBitmap != null) {
            // Recycling frees the bitmap's pixel memory when the view leaves the window. A
            // recycled bitmap can no longer be drawn.
            logoBitmap.recycle();
        }
        super.onDetachedFromWindow();
    };

    private void initViews() {

        setOrientation(VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Width and height both match the parent, and the weight of 1 makes the inflated screen
        // fill this vertical layout.
        layoutParams.weight = 1;
        // add internal layout
        View screen = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "dk_logoview"), null);
        // Inflating with a null root ignores the layout parameters of the XML root, so explicit
        // parameters are supplied here.
        addView(screen, layoutParams);

        logoImage = (ImageView)screen.findViewById(ResourceUtil.getViewId(context,
                "shanping"));
        logoImage.setClickable(true);
        logoImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rapid repeated taps are dropped before any download work starts.
                if (ClickGuard.getInstance().isRapidClick()) {
                    return;
                }
                // Type 0 covers three cases: no record was loaded, the status was 1, or the
                // record's type really is 0. In each case a tap does nothing.
                if (logoType == 0) {
                    return;
                }
                LOG.debug("logoType2:" + logoType);
                RecommendGameData recommendGameData = new RecommendGameData();
                // The record's download details are copied into a RecommendGameData. If logoInfo
                // is null, the object keeps its default values and is still used below.
                if (logoInfo != null) {
                    LogoDownloadData logoDownloadData = logoInfo.getLogoDownloadData();
                    recommendGameData.setGameId(logoDownloadData.getGameId());
                    recommendGameData.setApkName(logoDownloadData.getApkName());
                    recommendGameData.setApkSize(logoDownloadData.getApkSize());
                    recommendGameData.setPackageName(logoDownloadData.getPackageName());
                    recommendGameData.setVersionCode(logoDownloadData.getVercode());
                    recommendGameData.setGameIconUrl(logoDownloadData.getGameIconUrl());
                    recommendGameData.setGameDownloadUrl(logoDownloadData.getGameDownloadUrl());
                    recommendGameData.setGameDesc(logoDownloadData.getDldesc());
                    recommendGameData.setGameName(logoDownloadData.getGameName());
                }
                DownloadManager downloadManager = DownloadManager.getInstance();
                // The install check is given the game's identity, size, package and version code
                // with the step constant STEP_3. A download is queued and the download list opened
                // only when this reports the game as not installed; otherwise the tap has no
                // effect.
                boolean isInstalled = downloadManager.isGameInstalled(context,
                        recommendGameData.getGameId(), recommendGameData.getApkName(),
                        recommendGameData.getApkSize(), recommendGameData.getPackageName(),
                        recommendGameData.getVersionCode(), SdkConstants.STEP_3);
                if (!isInstalled) {
                    downloadManager.downloadGame(null, recommendGameData, false);
                    downloadManager.showDownloadList(context);
                }
            }
        });
        countdownImage = (ImageView)screen.findViewById(ResourceUtil.getViewId(context,
                "logo_time"));
    }

    private void loadLogo() {

        // This path also loads the record and bitmap in the background, but unlike loadThread it
        // ignores the logo status and type. It sets logoBitmap, the field that
        // onDetachedFromWindow recycles.
        loadTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {

                LOG.debug("doInBackground,  drt = " + FormatUtil.logoDir);
                logoInfo = (LogoInfo)FormatUtil.loadLogoInfo(FormatUtil.logoDir, FormatUtil.logoKey);
                LOG.debug("doInBackground,  logoinfo = " + logoInfo);
                Bitmap bitmap = null;
                if (logoInfo != null) {
                    String url = logoInfo.getLogoUrl();
                    bitmap = FormatUtil.loadBitmap(FormatUtil.logoDir, url, (BitmapFactory.Options)null);
                    LOG.debug("doInBackground,  url = " + url + " bitmap = " + bitmap);
                }

                // Either branch gives the same result: the decoded bitmap, or null when there is
                // no record or decoding failed.
                if (bitmap != null) {
                    return bitmap;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                // onPostExecute runs on the main thread. logoBitmap is cleared first, so a null
                // result leaves no stale reference, and the image keeps whatever it showed before.
                logoBitmap = null;
                if (result != null) {
                    LOG.debug("onPostExecute,  result != null");
                    logoBitmap = result;
                    logoImage.setImageBitmap(logoBitmap);
                }
            }
        };
        // execute starts the task. AsyncTask instances can run only once, so each call to loadLogo
        // builds a new task.
        loadTask.execute();
    }

}
