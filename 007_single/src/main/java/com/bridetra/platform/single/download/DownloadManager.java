/*
 * Runs game APK downloads through a bound download service and turns the service's events into
 * callbacks and installs. Requests from queueDownload and pauseDownload are posted to taskHandler
 * with a 100 ms delay. taskHandler then passes them to the service together with aidlListener,
 * which wraps serviceListener. Each service event first updates the game's record in the shared
 * GameDownloadItemManager and is then forwarded to callbackHandler, which calls the registered
 * DownloadCallback or, in JS mode, calls sys.updateProgress in the WebView. A finished file is
 * hashed, then installed on taskHandler, reported as complete and counted in statistics.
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

import com.bridetra.platform.single.core.PlatformImpl;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.app.GamePlusDownloadManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.download.GameDownloadItemManager;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.service.DownloadInterface;
import com.bridetra.platform.single.gameplus.service.DownloadListener2;
import com.bridetra.platform.single.gameplus.sysinfo.ApkVerifier;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.FileUtil;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.sdk.download.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理器类, 负责将应用加入下载队列、监听下载进度、并在下载完成后回调并安装应用.
 */
public class DownloadManager {
    
    private Logger log = Logger.getLogger(DownloadManager.class.getSimpleName()); // 日志工具类
    /**
     * Created by the first getInstance call; the looper of that caller's thread is the one both
     * Handlers below are bound to.
     */
    private static DownloadManager instance;                                     // 本类对象的引用
    /**
     * Message codes for taskHandler. Their values overlap with the callbackHandler codes below,
     * which does no harm because each set is only posted to and read by its own Handler.
     */
    private static final int MSG_START_DOWNLOAD = 1;                             // 开始下载
    private static final int MSG_INSTALL = 2;                                    // 安装
    private static final int MSG_PAUSE_DOWNLOAD = 3;                             // 暂停下载

    /**
     * Message codes for callbackHandler; msg.obj always carries the game ID string, and only
     * MSG_PROGRESS uses arg1.
     */
    private static final int MSG_PROGRESS = 0;                                   // 回调进度
    private static final int MSG_COMPLETE = 1;                                   // 下载完毕
    private static final int MSG_PAUSED = 2;                                     // 下载暂停

    /**
     * Each setter clears the other listener, so at most one of these two is non-null at any time,
     * and both are null in JS mode.
     */
    private DownloadCallback primaryListener;                                    // 主下载监听器
    private DownloadCallback secondaryListener;                                  // 辅助下载监听器
    /**
     * When true, events go only to the WebView; if no WebView is set they are dropped, because the
     * listeners have already been cleared.
     */
    private boolean jsMode;                                                      // 是否JS模式
    /**
     * Used by reportProgressToJs and notifyInstalled; no setter clears it, and notifyInstalled
     * uses it whether or not JS mode is on.
     */
    private WebView webView;                                                     // 用于与H5进行交互的WebView
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the singleton, and every listener and WebView call below happens on that thread.
     */
    private Handler callbackHandler = new Handler() {
                                                                                 // 用于进度、完成、暂停
        public void handleMessage(android.os.Message msg) {                       // 等回调的Handler
            // Every message posted here carries the game ID as obj; onPause, notifyPaused and
            // notifyCompleted set it that way.
            String gameId = (String) msg.obj;                                    // 获得游戏ID
            switch (msg.what) {                                                  // 判断消息类型
            case MSG_PROGRESS: {                                                 // 如果是发送进度回调
                int progress = msg.arg1;                                         // 获得进度
                if (jsMode) {                                                    // 如果是JS模式
                    // State 2 marks a running download; reportProgressToJs divides the whole
                    // percent by 100, so 35 reaches the page as 0.35.
                    reportProgressToJs(gameId, 2, progress);                     // 向JS报告进度
                } else {                                                         // 否则,即原生模式
                    if (primaryListener != null) {                             // 如果主监听器不为空
                        primaryListener.onProgress(gameId, progress);            // 回调主监听器
                    }
                    
                    if (secondaryListener != null) {                           // 如果辅助监听器不为空
                        secondaryListener.onProgress(gameId, progress);          // 回调辅助监听器
                    }
                }
                
                break;
            }
            case MSG_COMPLETE: {                                                 // 下载完毕发送消息
                if (jsMode) {                                                    // 如果是JS模式
                    // State 1 with progress 100 marks the end and reaches the page as 1.0.
                    reportProgressToJs(gameId, 1, 100);                          // 向JS报告结束
                } else {                                                         // 否则, 即原生模式
                    if (primaryListener != null) {                             // 如果主监听器不为空
                        primaryListener.onComplete(gameId);                      // 回调主监听器
                    }
                    
                    if (secondaryListener != null) {                           // 如果辅助监听器不为空
                        secondaryListener.onComplete(gameId);                    // 回调辅助监听器
                    }
                }
                
                break;
            }
            case MSG_PAUSED: {                                                   // 暂停消息
                if (jsMode) {                                                    // 如果是JS模式
                    // State 4 marks a pause; progress is sent as 0 rather than the last reported
                    // percentage.
                    reportProgressToJs(gameId, 4, 0);                            // 向JS报告暂停
                } else {                                                         // 否则, 即原生模式
                    if (primaryListener != null) {                             // 如果主监听器不为空
                        primaryListener.onPaused(gameId);                        // 回调主监听器
                    }
                    
                    if (secondaryListener != null) {                           // 如果辅助监听器不为空
                        secondaryListener.onPaused(gameId);                      // 回调辅助监听器
                    }
                }
                
                break;
            }
            default: {                                                           // 默认不回调
                break;
            }
            }
            
            super.handleMessage(msg);                                            // 交给父类处理
        }
    };
    
    /**
     * Receives the service's events. Each method updates GameDownloadItemManager first and then
     * hands further work to one of the two Handlers instead of calling listeners directly.
     */
    DownloadListener2.DownloadListenerStub serviceListener = 
            new DownloadListener2.DownloadListenerStub() {
                                                                                 // 下载服务监听器
        @Override
        public void onStart(GPDownloadItemInput model) {                         // 开始下载时回调
            // Tracking starts here: pauseDownload and installApk find a game only after the
            // service has reported its start.
            GameDownloadItemManager.getInstance().addItem(model);                // 向游戏下载项管理器加入下载项
        }

        // Serves as the progress event: the service passes the bytes received so far and the total
        // size.
        @Override
        public void onPause(GPDownloadItemInput item) {                          // 下载进度回调
            long current = item.getCurrentSize();                                // 获得当前下载大小
            long total = item.getTotalSize();                                    // 获得总大小
            // The multiply happens first and in long arithmetic, so large files do not overflow
            // int and the result is a whole percent: 3,500,000 of 10,000,000 bytes gives 35.
            int progress = (int) (current * 100 / total);                        // 计算进度
            log.debug(item.getGameName() + "-->downloadProgress-->" + progress + "%-->current:"
                    + current + "-->total:" + total);                            // 记录日志
            // A progress report that arrives after pauseDownload has already set the stored item
            // to 4 keeps state 4, so a late report does not undo the pause.
            int taskState = 2;                                                   // 初始化任务状态为进行中
            GPDownloadItemInput selectedItem = GameDownloadItemManager.getInstance().getItem(
                    item.getGameId());                                           // 获得选定的游戏项
            if (selectedItem.getState() == 4) {                                  // 如果游戏项是暂停状态
                taskState = 4;                                                   // 修改状态为暂停
            }
            
            // Writes the chosen state and the current byte count back before any listener hears of
            // the progress.
            GameDownloadItemManager.getInstance().updateItem(item.getGameId(), null,
                    taskState, current);                                         // 更新游戏项状态
            Message msg = new Message();                                         // 创建消息对象
            msg.what = MSG_PROGRESS;                                             // 设置消息类型为回调进度
            msg.obj = item.getGameId();                                          // 设置消息对象为游戏ID
            msg.arg1 = progress;                                                 // 设置消息参数为进度值
            // Posted rather than called directly, so the listeners run on callbackHandler's
            // thread.
            callbackHandler.sendMessage(msg);                                    // 发送消息到等回调的Handler
        }

        // Serves as the completion event: the file's hash is stored with the item before the
        // install is scheduled.
        @Override
        public void onStop(GPDownloadItemInput item) {                           // 下载完毕时回调
            String md5 = FileUtil.getFileMd5(item.getSavePath());                // 计算文件MD5值
            log.debug(item.getGameName() + "--下载成功！ md5 = " + md5);          // 记录日志
            GameDownloadItemManager.getInstance().updateItem(item.getGameId(), md5,
                    item.getState(), Long.MIN_VALUE);                            // 更新游戏项状态
            // The install runs later on taskHandler as MSG_INSTALL, which calls
            // onDownloadComplete.
            Message msg = taskHandler.obtainMessage();                           // 获取预分配的消息对象
            msg.obj = item;                                                      // 设置消息对象为指定游戏项
            msg.what = MSG_INSTALL;                                              // 设置消息类型为安装
            taskHandler.sendMessage(msg);                                        // 发送安装消息给处理任务的Handler
        }
        
        // Serves as the pause event: the item is stored with state 4, and notifyPaused then posts
        // MSG_PAUSED unless the game is no longer tracked.
        @Override
        public void onFinish(GPDownloadItemInput item) {                         // 下载暂停时回调
            log.debug(item.getGameName() + "--下载暂停！");                       // 记录日志
            GameDownloadItemManager.getInstance().updateItem(item.getGameId(), null, 4,
                    Long.MIN_VALUE);                                             // 更新游戏项状态
            notifyPaused(item);                                                  // 通知暂停回调
        }
    };
    
    /**
     * Declared after serviceListener because field initializers run in textual order; declared
     * earlier, it would wrap null. Both service calls below pass this object, so every service
     * event comes back through serviceListener.
     */
    AidlListener aidlListener = new AidlListener(
            "com.bridetra", serviceListener);                                      // 构造Aidl监听器
        
    /**
     * Handles start, install and pause requests. Start and pause arrive 100 ms after they are
     * queued, so a later opposite request can still remove them first.
     */
    private final Handler taskHandler = new Handler() {                          // 处理异步请求的Handler
        public void handleMessage(final android.os.Message msg) {                // 处理消息
            // Every message type posted here carries a GPDownloadItemInput as obj.
            final GPDownloadItemInput item = (GPDownloadItemInput) msg.obj;      // 获取游戏项对象
            switch (msg.what) {                                                  // 判断消息类型
            case MSG_START_DOWNLOAD: {                                           // 如果是开始下载
                log.debug("startDownload packageName = "                         // 记录日志
                        + item.getPackageName() + " apkSize = " + item.getApkSize()); // 记录日志
                // The download is skipped only when the saved file is a valid APK and the game is
                // still tracked; then completion is reported without installing or counting
                // statistics. Otherwise the item goes to the service.
                if (isApkReady(item.getSavePath())
                        && GameDownloadItemManager.getInstance().getItem(item.getGameId()) != null) { // 如果文件已经存在
                    
                    notifyCompleted(item);                                       // 通知下载完毕
                } else {                                                         // 否则(如果文件不存在)
                    addToDownloadQueue(item, aidlListener);                      // 下载器接受下载请求
                }
                
                break;
            }
            
            case MSG_INSTALL: {                                                  // 如果安装
                // onDownloadComplete does the install, the completion callback and the statistics.
                onDownloadComplete((GPDownloadItemInput) msg.obj);               // 自动打开下载完毕的文件
                break;
            }
            
            case MSG_PAUSE_DOWNLOAD: {                                           // 如果暂停下载
                log.debug("pauseDownload gameid = " + item.getGameId());         // 记录日志

                sendPauseRequest(item, aidlListener);                            // 发送暂停请求
                break;
            }
            
            default: {                                                           // 默认不处理
                break;
            }
            }
        }
        
        /** 
         * 发送暂停请求
         * @param item     GP下载项
         * @param listener  下载服务监听器
         */
        private void sendPauseRequest(GPDownloadItemInput item,
                AidlListener listener) {
            // Null when the service is not bound; the request is then only logged and dropped,
            // with no retry and no callback.
            DownloadInterface client = GamePlusDownloadManager          // 获得下载服务端接口的引用
                    .getInstance().getBusinessService();                         // 获得客户端接口的单例
            if (client != null) {                                                // 如果客户端不为空
                log.debug("pauseDownloadReq 服务绑定成功！");                      // 记录日志
                try {                                                            // 尝试执行
                    // The pause goes through the service's download call with the item fetched
                    // after pauseDownload set its stored state to 4.
                    client.download(item, listener);                             // 执行下载(暂停)指令
                } catch (RemoteException e) {                                    // 如果出现异常
                    // A remote failure is only printed; no listener is told about it.
                    e.printStackTrace();                                          // 打印异常
                }
                
            } else {                                                             // 否则(如果客户端为空)
                log.debug("pauseDownloadReq 服务绑定失败！");                      // 记录日志
            }
        }

        /** 
         * 添加到下载队列中
         * @param item
         *         GP下载项
         * @param listener
         *         下载服务端监听器
         */
        private void addToDownloadQueue(GPDownloadItemInput item,
                AidlListener listener) {

            DownloadInterface client = GamePlusDownloadManager.getInstance().getBusinessService();
            if (client != null) {                                                // 如果客户端不为空
                log.debug("addToDownloadQueue 服务绑定成功！");                    // 记录日志
                try {                                                            // 尝试执行
                    // The service takes a list, so the single item is wrapped in a one-element
                    // list.
                    List<GPDownloadItemInput> list = new ArrayList<GPDownloadItemInput>();        // 构造一个列表对象作为本次待下载的数据
                    list.add(item);                                              // 将单个游戏下载项添加到列表中
                    client.downloadAll(list, listener);                          // 执行下载指令
                } catch (RemoteException e) {                                    // 如果出现异常
                    e.printStackTrace();                                          // 打印异常
                }
                
            } else {                                                             // 否则(如果客户端为空)
                log.debug("addToDownloadQueue 服务绑定失败！");                    // 记录日志
            }
        }
    };
    
    /**
     * Private, so getInstance is the only way to get the shared instance.
     */
    private DownloadManager() {                                                  // 私有化构造方法
    }

    /** 
     * 获得本类的对象
     * @return 返回本类的对象
     */
    public static DownloadManager getInstance() {                                // 获得本类对象的引用
        // Because the Handlers bind to the creating thread's looper, the first call must come from
        // a thread that has one, such as the main thread.
        if (instance == null) {                                                  // 如果对象为空
            instance = new DownloadManager();                                    // 创建本类的对象
        }
        
        return instance;                                                         // 返回本类的对象
    }
    
    /**
     * 设置辅助监听器。会清除主监听器并关闭JS模式。
     * @param listener 辅助监听器。
     */
    public void setSecondaryListener(DownloadCallback listener) {                
        this.secondaryListener = listener;                                       // 设置下载监听器
        // Clearing the primary listener and JS mode makes this listener the only target of events.
        this.primaryListener = null;
        this.jsMode = false;                                                     // 不是JS模式
    }

    /**
     * 设置主监听器。会清除前次设置的辅助监听器并关闭JS模式。
     * @param callback 下载监听器。
     */
    public void setPrimaryListener(DownloadCallback callback) {                
        this.primaryListener = callback;                                         // 设置下载监听器               
        // Clearing the secondary listener and JS mode makes this listener the only target of
        // events.
        this.secondaryListener = null;
        this.jsMode = false;                                                     // 不是JS模式
    }
    
    /**
     * 设置JS模式
     * @param jsMode 是否开启JS模式
     */
    public void setJsMode(boolean jsMode) {                      
        this.jsMode = jsMode;                                                    // 设置是否JS模式
        // Both setJsMode(true) and setJsMode(false) clear the listeners, so after setJsMode(false)
        // no events are delivered until a listener is set again.
        this.primaryListener = null;                                             // 清空下载监听器
        this.secondaryListener = null;
    }

    /**
     * 用于JS交互的WebView
     * @param webView 用于JS交互的WebView
     */
    public void setWebView(WebView webView) {                                    // 设置WebView
        this.webView = webView;                                                  // 设置WebView
    }

    /**
     * 通知安装
     * @param packageName 安装包的packageName.
     */
    public void notifyInstalled(String packageName) {                            // 通知安装
        // Sends {"packageName": ...} to sys.installedCallback; it does nothing without a WebView
        // and does not check jsMode.
        if (webView != null) {                                                   // 如果WebView不为空
            log.debug("installedCallback");                                      // 记录日志

            JSONObject packageObject = new JSONObject();                         // 构造packageName对象
            try {                                                                // 尝试执行
                packageObject.put("packageName", packageName);                   // 设置packageName的参数的值
            } catch (JSONException e) {                                          // 如果出现JSON异常
                e.printStackTrace();                                              // 打印异常
            }

            webView.loadUrl("javascript:sys.installedCallback("
                    + packageObject.toString() + ")");                           // 调用JS
        }
    }

    /** 
     * 排队下载
     * @param gameId
     *              游戏ID
     * @param appId
     *              APPId, 用于生成安装包文件名
     * @param version
     *              版本
     * @param gameName
     *              游戏名称
     * @param downloadAddress
     *              下载地址
     * @param packageName
     *              安装包名称
     * @param apkSize
     *              安装包大小
     * @param md5
     *              安装包MD5值
     * @param downloadProgress
     *              下载进度
     */
    public void queueDownload(String gameId, String appId, String version, String gameName, 
            String downloadAddress, String packageName, long apkSize, 
            String md5, long downloadProgress) {                                 // 排队下载

        // Bad requests are dropped silently with no callback: a null address or package name, or a
        // size of zero or less.
        if (downloadAddress == null || packageName == null || apkSize <= 0) {    // 如果下载链接或者包名为空, 或者安装包大小小于等于0
            return;                                                              // 结束方法
        }
        
        // The path is the APK directory plus a file name derived from appId, so two requests with
        // the same appId share one file, and isApkReady later checks this same path.
        String savePath = ActivityStarter.getInstance(GamePlusAPI.getInstance()
                .getContextInstance()).getApkDir()
                + "/" + DownloadHelper.getApkFileName(appId);                    // 获取下载游戏要保存的路径
        GPDownloadItemInput item = new GPDownloadItemInput(gameId, appId, packageName, gameName, version, savePath, 0, md5, 
                downloadAddress, apkSize, -1, downloadProgress, apkSize, null, null, 0, 0, 0, null, null, 1, "");                         // 构造一个实体
        // Drops a pause still waiting out its 100 ms delay: a pause at 0 ms followed by a queue at
        // 50 ms sends only the start, at 150 ms.
        taskHandler.removeMessages(MSG_PAUSE_DOWNLOAD);                          // 清除暂停下载消息
        Message msg = taskHandler.obtainMessage();                               // 获取预申请的消息
        msg.what = MSG_START_DOWNLOAD;                                           // 设置消息类型为开始下载
        msg.obj = item;                                                          // 设置消息的对象
        // The 100 ms delay gives a following pauseDownload time to remove this start message
        // before it runs.
        taskHandler.sendMessageDelayed(msg, 100);                                // 发送延时消息
    }

    /**
     * 暂停下载
     * @param gameId
     *         游戏id
     */
    public void pauseDownload(String gameId) {                                   // 暂停下载
        // Mirrors queueDownload: a queue followed by a pause within 100 ms never reaches the
        // service as a start.
        taskHandler.removeMessages(MSG_START_DOWNLOAD);                          // 清除开始下载消息
        // The state becomes 4 before the service is asked, so progress reports from onPause keep
        // the paused state from here on.
        GameDownloadItemManager.getInstance().updateItem(gameId, null, 4,
                Long.MIN_VALUE);                                                 // 更新游戏项的状态为暂停
        GPDownloadItemInput item = GameDownloadItemManager.getInstance().getItem(gameId); // 获得游戏项
        // A game the service has never reported as started has its pending start cancelled but
        // gets no pause request.
        if (item != null) {                                                      // 如果游戏项不为空
            Message msg = taskHandler.obtainMessage();                           // 获取预申请的消息
            msg.what = MSG_PAUSE_DOWNLOAD;                                       // 设置消息类型为暂停下载
            msg.obj = item;                                                      // 设置消息的对象
            taskHandler.sendMessageDelayed(msg, 100);                            // 延时发送消息
        }
        
    }

    /**
     * 安装应用。
     * @param gameId 安装的游戏id.
     */
    public void installApk(String gameId) {                                      // 安装应用
        log.debug("installApk gameid = " + gameId);                              // 记录日志
        // Only games registered through the service's start event can be installed; any other ID
        // does nothing.
        GPDownloadItemInput item = GameDownloadItemManager.getInstance().getItem(gameId); // 获取游戏项
        if (item != null) {                                                      // 如果游戏项不为空
            File apkFile = new File(item.getSavePath());                         // 获取安装文件

            Intent intent = new Intent();                                        // 构造新的intent
            intent.setAction(Intent.ACTION_VIEW);                                // 安装
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                      // 启动新的Task
            Context context = PlatformImpl.getInstance().getAppContext();        // 获得上下文
            intent.setDataAndType(PackageUtil.getUriFromFile(apkFile, intent, context),
                    "application/vnd.android.package-archive");                  // 设置要安装的数据和类型
            context.startActivity(intent);                                       // 启动安装界面
        }
    }

    /**
     * 启动应用。
     * @param packageName 启动应用的包名。
     */
    public void launchApk(String packageName) {                                  // 启动应用
        log.debug("launchApk packagename = " + packageName); 
        Context context = PlatformImpl.getInstance().getAppContext();
        // A null package name does nothing. A package without a launch intent, because it is
        // missing or has no launcher activity, shows a short toast instead.
        if (packageName != null) {                                               // 如果包名不为空
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);                     // 通过包名获取启动意图
            if (intent != null) {                                                // 如果意图不为空
                context.startActivity(intent);                                   // 启动意图对应的应用
            } else {                                                             // 否则(如果意图为空), 即没找到应用
                Toast.makeText(context, ResourceUtil.getStringId(context,
                        "dk_txt_game_installed"), Toast.LENGTH_SHORT)
                        .show();
                                                                                 // 显示提示
            }
        }
    }
    
    /**
     * 通知暂停
     * @param item 通过GP下载项
     */
    private void notifyPaused(GPDownloadItemInput item) {                        // 通知暂停
        // Skips the event when the item is null or the game is no longer tracked, so a game
        // removed from the manager gets no pause callback.
        if (item == null                                                         // 如果要操作的对象为null
                || GameDownloadItemManager.getInstance().getItem(item.getGameId()) == null) { // 或者操作的对象不存在
            return;                                                              // 直接返回
        }
        
        Message msg = new Message();                                             // 创建消息对象
        msg.what = MSG_PAUSED;                                                   // 设置消息类型为暂停回调
        msg.obj = item.getGameId();                                              // 设置消息对象的对象为gameId
        callbackHandler.sendMessage(msg);                                        // 发送消息到等回调的Handler
    }

    /** 
     * 下载完成的回调
     * @param item GP下载项
     */
    private void onDownloadComplete(GPDownloadItemInput item) {                  // 下载完成的回调
        // Install errors are caught, so the completion callback and statistics below still run
        // when starting the installer fails.
        try {                                                                    // 尝试执行
            if (item != null) {                                                  // 如果要执行安装的对象不为空
                File apkFile = new File(item.getSavePath());                     // 获取安装文件
                Intent intent = new Intent();                                    // 构造意图
                intent.setAction(Intent.ACTION_VIEW);                            // 设置动作为安装
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                  // 设置创建新Task的标志
                Context context = PlatformImpl.getInstance()
                        .getAppContext();// 获得上下文
                // 执行安装
                intent.setDataAndType(
                        PackageUtil.getUriFromFile(apkFile, intent, context),
                        "application/vnd.android.package-archive");
                // With a null context no installer starts, but completion is still reported below.
                if (context != null) {
                    context.startActivity(intent);                               // 启动安装程序
                }
            }
            
        } catch (Exception e) {                                                  // 如果发生异常
            e.printStackTrace();                                                  // 打印异常
        }

        // Runs after every install attempt, whether it succeeded or not.
        notifyCompleted(item);                                                   // 下载完毕的回调
        // With an app context, the download is counted right away under the package name, or an
        // empty string if that is null; without one, the event is only cached under download_num.
        if (PlatformImpl.getInstance().getAppContext() != null) {
            SdkFacade.getInstance()
                    .sendRecommendStatistics("download_num", "pkgname",
                            null == item.getPackageName() ? "" : item.getPackageName(), 1);
        }
        else {
            FormatUtil.cacheStatistic("download_num");
        }
    }
    
    /** 
     * 通知下载完毕的回调
     * @param item
     *         GP下载项
     */
    private void notifyCompleted(GPDownloadItemInput item) {                     // 下载完毕的回调
        
        // Used both after an install and when a start request finds the APK already present; it
        // neither installs nor counts statistics itself.
        Message msg = new Message();                                             // 构造一个消息对象
        msg.what = MSG_COMPLETE;                                                 // 设置消息类型为下载完毕
        msg.obj = item.getGameId();                                              // 设置对象为游戏ID
        callbackHandler.sendMessage(msg);                                        // 发送消息到等回调的Handler
    }
    
    /** 
     * 判断文件是否下载完毕
     * @param filePath  本地文件路径
     * @return  true 下载完毕
     */
    private boolean isApkReady(String filePath) {                                // 判断文件是否已经下载完成
        // An empty path counts as not ready, so the start request goes on to the service.
        if (DKStringUtil.isEmpty(filePath)) {                                    // 如果文件路径为空
            return false;                                                        // 返回false
        }
        
        File apkFile = new File(filePath);                                       // 获取安装文件
        // Needs an existing, non-empty file that ApkVerifier accepts; a partial or corrupt file
        // fails the check and the item is sent to the service again.
        if (apkFile.exists() && apkFile.length() > 0
                && ApkVerifier.isValidApk(filePath,
                        GamePlusAPI.getInstance().getContextInstance())) {       // 如果文件存在且大小大于0，且安装包是可安装的
            return true;                                                         // 返回true
        }
        
        return false;                                                            // 返回false
    }
    
    /** 
     * 向JS报告进度
     * @param itemTag   游戏ID
     * @param status    状态
     * @param progress  进度
     */
    private void reportProgressToJs(String itemTag, int status, float progress) { // 用JS报告进度
        // Nothing is sent without a WebView, even in JS mode.
        if (webView != null) {                                                   // 如果WebView不为空
            JSONObject object = new JSONObject();                                // 构造进度回调的封装对象
            JSONArray jArray = new JSONArray();                                  // 构造封装一个进度回调对象
            String jsonStr = null;                                               // 封装好的进度回调对象
            // Float division turns the whole percent into a fraction: 37 becomes 0.37, and the
            // completion value 100 becomes 1.0.
            float pValue = progress / 100;                                       // 除100后的百分比进度
            try {                                                                // 尝试执行
                object.put("gameid", itemTag);
                                                                                 // 设置gameId的值
                object.put("state", status);                                     // 设置状态参数的值
                object.put("progress", pValue);                                  // 设置进度参数的值
                // The page receives an array with a single object, for example
                // [{"gameid":"g1","state":2,"progress":0.37}].
                jArray.put(object);                                              // 将进度对象添加到封装数组中
                jsonStr = jArray.toString();                                     // 将封装数组字符化
            } catch (JSONException e) {                                          // 如果出现JSON异常
                e.printStackTrace();                                              // 打印异常
            }

            log.debug("callbackJS  state = " + status + " jsonstr = "
                    + jsonStr);                                                  // 记录日志
            // WebView calls belong on its own thread. callbackHandler is the only caller of this
            // method, so this holds when the singleton was created on that thread.
            webView.loadUrl("javascript:sys.updateProgress(" + jsonStr
                    + ")");                                                      // 调用JS
        }
    }
}
