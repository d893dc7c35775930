/*
 * Shows a logo image that can start a game download when tapped. At construction it inflates its
 * layout and starts a worker thread that reads the saved LogoInfo and its bitmap from the logo
 * directory. If that info exists and its status is not 1, the bitmap and logo type go to
 * uiHandler, which sets the image and its clickability on the main thread. The worker's logoInfo
 * and logoType are then read by the click listener, which copies the saved game info into a
 * download record and queues it. loadLogoAsync is a second loader, and onDetachedFromWindow
 * cancels its task and recycles its bitmap.
 */
package com.bridetra.platform.single.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.download.GameDownloadManager;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.item.GameInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.DownloadGuard;
import com.bridetra.platform.single.util.DownloadTypes;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.ResourceUtil;

@SuppressLint("NewApi")
public class DKLogoView extends LinearLayout {

    private final static Logger LOG = Logger
            .create(DKLogoView.class.getSimpleName());
    private ImageView logoImage;

    private LinearLayout.LayoutParams layoutParams;
    private Context context;

    private ImageView logoTimeImage;
    /**
     * Filled only by loadLogoAsync's onPostExecute, so detaching recycles that bitmap but not the
     * one the handler sets on the image.
     */
    private Bitmap logoBitmap;

    private AsyncTask<Void, Void, Bitmap> loadTask;

    private String deviceKey;

    /**
     * Assigned from a background thread; while it is null, a tap builds a download record with no
     * game fields set.
     */
    private LogoInfo logoInfo;

    /**
     * Defaults to 0 and is set by the worker before it posts, so taps are ignored until a logo
     * with a non-zero type has loaded.
     */
    private int logoType;

    // 接收工作线程的消息并更新UI
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Posted only by loadThread, with the decoded bitmap in obj and the logo type in
                // arg1; a null bitmap leaves the current image in place but still applies the
                // type.
                case 100: {

                    Log.d("msg.what:", msg.what + "");

                    Bitmap result = (Bitmap) msg.obj;
                    if (result != null) {
                        logoImage.setImageBitmap(result);

                    }

                    // Type 0 disables taps, 2 enables them, and any other value leaves the image
                    // as initView left it, which is clickable; for example arg1 = 1 changes
                    // nothing here.
                    int logo_type = Integer.valueOf(msg.arg1);
                    if(logo_type == 0) {
                        logoImage.setClickable(false);
                        logoImage.setEnabled(false);
                        logoImage.setFocusable(false);
                    }
                    else {

                    if(logo_type == 2) {
                        logoImage.setClickable(true);
                        logoImage.setEnabled(true);
                        logoImage.setFocusable(true);
                    }
                    }
                }
                break;
            }
        }

    };

    // 线程（加载logo信息和图片）
    Thread loadThread = new Thread() {

        @Override
        public void run() {
            logoInfo = (LogoInfo) DateUtil.readObject(DateUtil.logoDir,
                    DateUtil.logoInfoFile);

            Bitmap result = null;
            Message msg = new Message();
            // With no saved info or status 1, no message is posted, so the image keeps its layout
            // default and logoType stays 0.
            if (logoInfo == null || logoInfo.getStatus() == 1) {

            } else {
                result = DateUtil.loadBitmap(DateUtil.logoDir,
                        logoInfo.getImageUrl(), null);// get logoBitmap

                logoType = logoInfo.getLogoType();

                msg.what = 100;
                msg.arg1 = logoType;
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }

            LOG.debug("logoType2:" + logoType);

        };

    };

    public DKLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DKLogoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        deviceKey = DeviceUtil.getVersionCode(context);

        initView();

        // A Thread can be started only once, so each view instance reads the logo info once, at
        // construction.
        loadThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Cancelling before the view goes away keeps onPostExecute from setting a bitmap on a
        // detached view.
        if (loadTask != null) {

            loadTask.cancel(true);
            loadTask = null;
        }
        if (logoBitmap != null) {
            logoBitmap.recycle();
        }

        super.onDetachedFromWindow();
    }

    private void initView() {

        setOrientation(LinearLayout.VERTICAL);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayout(context, "dk_logoview"),
                null);
        addView(v, layoutParams);

        logoImage = (ImageView) v.findViewById(ResourceUtil.getId(context, "shanping"));
        // Starts clickable; the handler later disables it for type 0, and the listener's own
        // logoType check covers the time before any message arrives.
        logoImage.setClickable(true);
        logoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                  // Taps are dropped while DownloadGuard reports a block, and also for logo type
                  // 0.
                  if (DownloadGuard.isBlocked()) {
                      return;
                  }

                if (logoType == 0) {
                    return;
                }

                LOG.debug("logoType2:" + logoType);

                DownloadGameData data = new DownloadGameData();
                if(logoInfo != null) {
                    GameInfo data_s = logoInfo.getGameInfo();
                    data.setGameName(data_s.getGameName());
                    data.setSummary(data_s.getSummary());
                    data.setPackageName(data_s.getPackageName());
                    data.setDownloadUrl(data_s.getDownloadUrl());
                    data.setFileSize(data_s.getFileSize());
                    data.setIconUrl(data_s.getIconUrl());
                    data.setDescription(data_s.getDescription());
                    data.setVersionName(data_s.getVersionName());
                    data.setGameId(data_s.getGameId());
                }

                GameDownloadManager manager = GameDownloadManager.getInstance();
                // The task is added and the manager started only when checkExisting finds no
                // matching download of the logo type.
                if(!manager.checkExisting(context, data.getGameId(), data.getPackageName(), data.getDownloadUrl(), data.getVersionCode(), data.getVersionName(), DownloadTypes.TYPE_LOGO)){
                    manager.addTask(null,data,false);
                    manager.start(context);
                }

            }

        });

        logoTimeImage = (ImageView) v.findViewById(ResourceUtil.getId(context, "logo_time"));

    }

    private void loadLogoAsync() {
        // Reads the same saved info as loadThread, but also when status is 1, and decodes the
        // bitmap off the main thread; onPostExecute applies it on the main thread.
        loadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                LOG.debug("doInBackground,  drt = " + DateUtil.logoDir);
                logoInfo = (LogoInfo) DateUtil.readObject(DateUtil.logoDir,
                        DateUtil.logoInfoFile);
                LOG.debug("doInBackground,  logoinfo = " + logoInfo);

                Bitmap bitmap = null;
                if (null != logoInfo) {
                    String url = logoInfo.getImageUrl();

                    bitmap = DateUtil.loadBitmap(DateUtil.logoDir,
                            url, null);// get logoBitmap

                    LOG.debug("doInBackground,  url = " + url + " bitmap = "
                            + bitmap);
                }

                if (bitmap != null) {

                    return bitmap;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Cleared first so a failed load leaves nothing for onDetachedFromWindow to
                // recycle.
                logoBitmap = null;
                if (result != null) {
                    LOG.debug("onPostExecute,  result != null");
                    logoBitmap = result;

                    logoImage.setImageBitmap(logoBitmap);

                }
            }
        };
        loadTask.execute();
    }

}
