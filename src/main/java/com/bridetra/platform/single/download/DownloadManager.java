/*
 * Runs game APK downloads through a bound download service and relays their progress back either
 * to Java callbacks or to a WebView page through JavaScript. Public calls such as addDownloadTask
 * and pauseDownload post delayed messages to serviceHandler, which either skips an already valid
 * file or forwards the item to the service together with aidlListener. The service reports back
 * through downloadCallback, which records state in DownloadItemManager and posts to uiHandler.
 * uiHandler then delivers each event in the mode chosen by whichever of the three setter methods
 * ran last. A finished download also opens the package installer and counts the download for
 * statistics.
 */
package com.bridetra.platform.single.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridetra.platform.single.f.FileNameUtil;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.ServiceConnector;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.service.DownloadInterface;
import com.bridetra.platform.single.gameplus.service.DownloadListener2;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.FileUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    private static DownloadManager instance;
    private Logger logger = Logger.getLogger(DownloadManager.class.getSimpleName());
    /**
     * State values sent to the page and stored in DownloadItemManager; a paused item is written as
     * the literal 4 elsewhere in this class.
     */
    private final static int STATE_WAITING = 1;
    private final static int STATE_DOWNLOADING = 2;
    private final static int STATE_PAUSED = 3;
    /**
     * what codes for uiHandler; every such message carries the game id in obj.
     */
    private final static int MSG_PROGRESS = 0;
    private final static int MSG_START = 1;
    private final static int MSG_COMPLETE = 2;
    
    /**
     * Only one of the two listeners or the JS flag is active at a time, because each setter below
     * clears the other two.
     */
    private DownloadCallback downloadListener;
    private DownloadCallback fallbackListener;
    private boolean callbackToJs = false;
    private WebView webView;
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance; service callbacks post here so that listeners and WebView calls
     * happen on that thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final String key = (String) msg.obj;
            switch (msg.what) {
                case MSG_PROGRESS:
                    // arg1 holds a whole percent from 0 to 100, computed in onPause of
                    // downloadCallback.
                    final int progress = msg.arg1;
                    if (callbackToJs) {
                        callbackJsProgress(key, STATE_DOWNLOADING, progress);
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onProgress(key, progress);
                        }
                        if (fallbackListener != null) {
                            fallbackListener.onProgress(key, progress);
                        }
                    }
                    break;
                // Posted by notifyStart after a finished download or when the file already exists;
                // the page gets state 1 with progress 100, which callbackJsProgress turns into
                // 1.0.
                case MSG_START:
                    if (callbackToJs) {
                        callbackJsProgress(key, STATE_WAITING, 100);
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onComplete(key);
                        }
                        if (fallbackListener != null) {
                            fallbackListener.onComplete(key);
                        }
                    }
                    break;
                // Posted by notifyPaused after the service reports a pause through onFinish.
                case MSG_COMPLETE:
                    if (callbackToJs) {
                        // 4 为暂停状态
                        callbackJsProgress(key, 4, 0);
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onPaused(key);
                        }
                        if (fallbackListener != null) {
                            fallbackListener.onPaused(key);
                        }
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private DownloadManager() {
        ServiceConnector.getInstance().getService(); // binds the download service now, so that the first task finds it bound
    }
    
    /**
     * Created on first use; the constructor also asks ServiceConnector for the service.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    /**
     * 设置下载回调
     * @param l
     */
    public void setFallbackListener(DownloadCallback l) {
      fallbackListener = l;
      downloadListener = null;
      callbackToJs = false;
    }
    
    /**
     * 设置下载回调
     * @param runnable
     */
    public void setDownloadListener(DownloadCallback runnable) {
        downloadListener = runnable;
        fallbackListener = null;
        callbackToJs = false;
    }
    
    /**
     * 回调给前端h5页面
     * @param b
     */
    public void setCallbackToJs(boolean b) {
        callbackToJs = b;
        downloadListener = null;
        fallbackListener = null;
    }

    /**
     * The page used by callbackJsProgress and notifyInstalled; while no WebView is set, both do
     * nothing.
     */
    public void setWebView(WebView webView){
        this.webView = webView;
    }
    
    /**
     * 安装回调
     * @param packageName
     */
    public void notifyInstalled(String packageName) {
        if (webView != null) {
            logger.log("installedCallback");
            JSONObject jsobj = new JSONObject();
            try {
                jsobj.put("packageName", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
          webView.loadUrl("javascript:sys.installedCallback(" + jsobj.toString() + ")");
        }
    }
    
    /**
     * Like uiHandler, bound to the creating thread's looper; what 1 adds a task, 2 finishes one
     * and 3 pauses one, with the GPDownloadItemInput in obj.
     */
    private final Handler serviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            GPDownloadItemInput item = (GPDownloadItemInput) msg.obj;
            switch (msg.what) {
            case 1: // 添加下载
                logger.log("startDownload packageName = " + item.getPackageName()
                        + " apkSize = " + item.getPackageSize());

                // A file that exists, is non-empty and passes ApkVerifier, for a game
                // DownloadItemManager already knows, is reported as finished at once instead of
                // being downloaded again.
                if (isDownloaded(item.getFilePath())
                        && (DownloadItemManager.getInstance().getItem(item.getGameId()) != null)) {
                    notifyStart(item);
                } else {
                    addToDownloadQueue(item, aidlListener);
                }
                break;
            case 2: // 下载完成
                onDownloadComplete((GPDownloadItemInput) msg.obj);
                break;
            case 3: // 暂停下载
                logger.log("pauseDownload gameid = " + item.getGameId());
                pauseDownloadRequest(item, aidlListener);
                break;
            default:
                break;
            }
        }

        // Hands the stored item, whose state pauseDownload set to 4 just before posting, to
        // service.download; if the service is not bound yet, the request is only logged and
        // dropped.
        private void pauseDownloadRequest(GPDownloadItemInput item,
                AidlListener aidlListener) {
            DownloadInterface service = ServiceConnector.getInstance()
                    .getService();
            if (service != null) {
                logger.log("pauseDownloadReq 服务绑定成功！");

                try {
                    service.download(item, aidlListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                logger.log("pauseDownloadReq 服务绑定失败！");
            }
        }

        // downloadAll takes a list, so the single item is wrapped in a one-element list; an
        // unbound service means the task is only logged and dropped.
        private void addToDownloadQueue(GPDownloadItemInput item,
                AidlListener aidlListener) {
            DownloadInterface service = ServiceConnector.getInstance()
                    .getService();
            if (service != null) {
                logger.log("addToDownloadQueue 服务绑定成功！");

                try {
                    List<GPDownloadItemInput> list = new ArrayList<GPDownloadItemInput>();
                    list.add(item);
                    service.downloadAll(list, aidlListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                logger.log("addToDownloadQueue 服务绑定失败！");
            }
        }
    };
    
    /**
     * Receives service events through aidlListener: onPause carries progress, onStop a finished
     * file and onFinish a pause, and each updates DownloadItemManager before notifying the UI.
     */
    DownloadListener2.DownloadListenerStub downloadCallback = new DownloadListener2.DownloadListenerStub() {

        @Override
        public void onStart(GPDownloadItemInput item) {
          DownloadItemManager.getInstance().addItem(item);
        }

        @Override
        public void onPause(GPDownloadItemInput item) {
            long current = item.getCurrent();
            long total = item.getTotal();
            // Whole percent by long division, e.g. current 512 and total 2048 give 25; total must
            // be above zero here.
            int progress = (int) (current * 100 / total);
            logger.log(item.getGameName() + "-->downloadProgress-->" + progress + "%" + "-->current:" + current + "-->total:" + total);
            
            int state = DownloadItemManager.getInstance()
                    .getItem(item.getGameId()).getState();
            // A user pause has already stored state 4, so a progress report that arrives
            // afterwards keeps the item paused instead of marking it as downloading again.
            if(state != 4) {
              state = STATE_DOWNLOADING;
            }
            DownloadItemManager.getInstance().updateItem(
                    item.getGameId(), null, state,
                    current);
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.obj = item.getGameId();
            msg.arg1 = progress;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onStop(GPDownloadItemInput item) {
            // The MD5 of the finished file is stored with the item; installing and notifying then
            // run on serviceHandler's thread through what 2.
            String md5 = FileUtil.getFileMd5(item.getFilePath());
            logger.log(item.getGameName() + "--下载成功！ md5 = " + md5);
            DownloadItemManager.getInstance().updateItem(item.getGameId(), md5,
                    item.getState(), Long.MIN_VALUE);
            Message msg = serviceHandler.obtainMessage();
            msg.obj = item;
            msg.what = 2;
            serviceHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(GPDownloadItemInput item) {
            logger.log(item.getGameName() + "--下载暂停！");
            DownloadItemManager.getInstance().updateItem(item.getGameId(), null,
                    4, Long.MIN_VALUE);
            notifyPaused(item);
        }
    };
    
    /**
     * Passed with every service request so that service events reach downloadCallback.
     */
    AidlListener aidlListener = new AidlListener("com.bridetra",downloadCallback);
    
    /**
     * 添加游戏下载任务
     */
    public void addDownloadTask(String gameid,String gameUrl, String fileName, String iconUrl,String gameDescn,
            final String packageName, final long apkSize, final String versionCode,
            long downloadTimeStamp) {
      // Tasks without a package name, without a description or without a positive size are ignored
      // silently.
      if (packageName == null || gameDescn == null || apkSize <= 0) {
          return;
      }

      // The APK is saved in the download directory under a file name that FileNameUtil derives
      // from the URL.
      String downloadPath = DownloadDirectory.getInstance(GamePlusAPI.getInstance().getContextInstance()).getDownloadPath()
              + "/" + FileNameUtil.getApkFileName(gameUrl);
      
      GPDownloadItemInput item = new GPDownloadItemInput(gameid, gameDescn,
              gameUrl, iconUrl, packageName, downloadPath, 0,
              versionCode, null, apkSize, 
              -1, downloadTimeStamp, apkSize, null, null, 0, 1,
              0, null, null);
      // Removing pending pause messages and posting the add after 100 ms pairs with pauseDownload,
      // which removes pending adds: when an add and a pause arrive within 100 ms of each other,
      // only the later one reaches the service.
      serviceHandler.removeMessages(3);
      Message msg = serviceHandler.obtainMessage();
      msg.what = 1;
      msg.obj = item;
      serviceHandler.sendMessageDelayed(msg, 100L);
  }
    
    public void pauseDownload(String gameId) {
        serviceHandler.removeMessages(1);
        // State 4 is stored before the message is posted, so progress reports that arrive in
        // between already see the pause; nothing is posted if getItem then returns null.
        DownloadItemManager.getInstance().updateItem(gameId, null, 4,
                Long.MIN_VALUE);
        GPDownloadItemInput item = DownloadItemManager.getInstance()
                .getItem(gameId);
        if (item != null) {
            Message msg = serviceHandler.obtainMessage();
            msg.what = 3;
            msg.obj = item;
            serviceHandler.sendMessageDelayed(msg, 100L);
        }
    }
    
    /**
     * Opens the system installer for the stored file; FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context. An unknown id does nothing.
     */
    public void installApk(String gameId) {
        logger.log("installApk gameid = " + gameId);
        GPDownloadItemInput item = DownloadItemManager.getInstance()
                .getItem(gameId);
        if (item != null) {
            File file = new File(item.getFilePath());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            PlatformApiImpl.getInstance().getAppContext().startActivity(intent);
        }
    }
    
    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity; in that case a toast with dk_txt_game_installed is shown instead. A null name does
     * nothing.
     */
    public void launchApk(String packageName) {
        logger.log("launchApk packagename = " + packageName);

        Context context = PlatformApiImpl.getInstance().getAppContext();
        if (packageName != null) {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context,
                        R.getString(context, "dk_txt_game_installed"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Posts MSG_COMPLETE, which uiHandler delivers as onPaused or as JS state 4, and only for an
     * item DownloadItemManager still holds.
     */
    private void notifyPaused(GPDownloadItemInput item) {
        if (item != null
                && DownloadItemManager.getInstance().getItem(item.getGameId()) != null) {
            Message msg = new Message();
            msg.what = MSG_COMPLETE;
            msg.obj = item.getGameId();
            uiHandler.sendMessage(msg);
        }
    }
    
    /**
     * Runs on serviceHandler after onStop: starts the installer, then notifies through notifyStart
     * and counts the download. Exceptions from building or starting the intent are only printed,
     * so the notification and the count still happen.
     */
    private void onDownloadComplete(GPDownloadItemInput item) {
        try {
            if (null != item) {
                File file = new File(item.getFilePath());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");

                Context context = PlatformApiImpl.getInstance().getAppContext();
                if (context != null) {
                    context.startActivity(intent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        notifyStart(item);

        // With an app context the count goes to StatisticsManager, and a missing package name is
        // reported as an empty string; without one, DateUtils.saveStat keeps the count.
        if (PlatformApiImpl.getInstance().getAppContext() != null) {
            StatisticsManager.getInstance().report("download_num", "pkgname",
                    item.getPackageName() == null ? "" : item.getPackageName(), 1);
        } else {
            DateUtils.saveStat("download_num");
        }
    }
    
    private void notifyStart(GPDownloadItemInput item) {
        Message msg = new Message();
        msg.what = MSG_START;
        msg.obj = item.getGameId();
        uiHandler.sendMessage(msg);
    }
    
    /**
     * Returns false for an empty path; otherwise the file must exist, be non-empty and pass
     * ApkVerifier.isValidApk.
     */
    private boolean isDownloaded(String pathToOutputFile) {
        if (DKStringUtil.isEmpty(pathToOutputFile)) {
            return false;
        }
        File file = new File(pathToOutputFile);

        return file.exists()
                && file.length() > 0
                && ApkVerifier
                        .isValidApk(pathToOutputFile,
                                GamePlusAPI.getInstance().getContextInstance());
    }
    
    /**
     * Sends a one-element array such as [{"gameid":"g1","state":2,"progress":0.25}] to
     * sys.updateProgress; curSize is a percent, so 25 becomes 0.25 and 100 becomes 1.0.
     */
    private void callbackJsProgress(String gameid, int status, float curSize) {
        if (webView != null) {
            JSONObject jsobj = new JSONObject();
            JSONArray jsarray = new JSONArray();
            String jsonstr = null;
            float downsize = curSize/100;

            try {
                jsobj.put("gameid", gameid);
                jsobj.put("state", status);
                jsobj.put("progress", downsize);

                jsarray.put(jsobj);
                jsonstr = jsarray.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            logger.log("callbackJS  state = " + status + " jsonstr = " + jsonstr);
            webView.loadUrl("javascript:sys.updateProgress(" + jsonstr + ")");
        }
    }
}
