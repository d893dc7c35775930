package com.bridetra.platform.single.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.annotation.Nullable;
import android.util.Log;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.core.AntiAddictionManager;
import com.bridetra.platform.single.net.NetworkManager;
import com.bridetra.platform.single.net.RequestListener;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.HeartbeatResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.ui.AlertManager;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreventAddicteService extends Service {

    public static final String SP_USED_TIME = "sp_used_time";
    public static final String PREV_ADDICTE_DATE_KEY = "prevtadtdate";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private Handler handler = new Handler(Looper.getMainLooper());
    private SharedUtil sharedUtil;
    private ConfigManager configManager;
    private boolean destroyed;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 每次心跳累计的使用时长（秒）
     */
    public static final int TICK_SECONDS = 5;
    /**
     * 服务器下发的心跳间隔时间
     */
    public static int heartbeatIntervalMs = 5000;    // 注意是毫秒
    private int usedTime = 0;
    /**
     * 用户可用时间
     */
    private int availableTime = 0;


    private long lastTickTime;


    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            lastTickTime = System.currentTimeMillis();
            usedTime += TICK_SECONDS;
            sharedUtil.saveInt(SP_USED_TIME, usedTime);

            if (NetworkChecker.isConnected()) {
                //有网络时访问服务器心跳
                sendHeartbeat();
            } else {
                //无网络时进行本地判断
                checkAdultStatus();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sharedUtil = SharedUtil.getInstance(this);
        configManager = ConfigManager.getInstance(this);
        availableTime = sharedUtil.getInt("avaliableTime", 0);
        usedTime = loadUsedTime();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleHeartbeat();
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleHeartbeat() {

        if (destroyed) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(tickTask, nextHeartbeatDelay());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private long nextHeartbeatDelay() {
        long deltaTime = System.currentTimeMillis() - lastTickTime;
        return deltaTime >= heartbeatIntervalMs ? 0 : heartbeatIntervalMs - deltaTime;
    }

    private void sendHeartbeat() {
        String nextString=null;
        Log.d("防沉迷","访问服务器心跳");
        nextString  = RequestBuilder.getInstance().buildHeartbeat();
        Log.d("防沉迷","data = "+nextString);

        NetworkManager.getInstance().request("http://api.example/standalone/heartbeatNew",
                603,
                nextString, new RequestListener() {
                    @Override
                    public void onResponse(int type, BaseResponse data, int requestId) {
                        Log.d("防沉迷","HEARTBEAT_NEW_responseData: "+data);
                        HeartbeatResponse responseData = (HeartbeatResponse) data;
                        heartbeatIntervalMs=(int) responseData.getInterval();
                        if(responseData.shouldContinue()){
                            Log.d("防沉迷","发起下一次心跳");
                            //继续进行心跳
                            scheduleHeartbeat();
                        }else{
                            //打开防沉迷页面，不再进行心跳
                            Log.d("防沉迷","跳转防尘页面");
                            PreferenceUtil s=PreferenceUtil.getInstance(getApplicationContext());
                            s.putString("ad_alert_url",responseData.getAlertUrl());
                            AlertManager.getInstance().show(usedTime, 6);
                        }
                        return ;
                    }

                    @Override
                    public void onStatusChanged(RequestListener.Status cancel, int requestId) {
                    }

                    @Override
                    public void onProgress(long totalSize, long cadSize, int requestId) {
                        //为心跳响应结果时，不进行加载进度的处理
                    }

                    @Override
                    public void onError(int cmd, int requestId, int errorCode, String errorMsg) {
                        Log.d("HEARTBEAT_NEW", "errorCode: " + errorCode + " msg: " + errorMsg, new Throwable());

                        //请求失败，进行本地防沉迷判断
                        if(!AntiAddictionManager.getInstance().isAuthenticated()){
                            checkAdultStatus();
                        } else {
                            scheduleHeartbeat();
                        }
                    }
                });

    }

    /**
     * 检查实名认证，成年人状态
     */
    private void checkAdultStatus() {
        int fcmAuthState = sharedUtil.getInt("fcmauthstate", 0);
        boolean isRealName = fcmAuthState!=0;
        sharedUtil.getInt("isRealNameAuth1", 0);
        boolean isAdult = sharedUtil.getBoolean("adult");
        Log.d("HEARTBEAT_L", "isRealName: " + fcmAuthState + " isAdult: " + isAdult);
        if (!isAdult) {
            AntiAddictionManager.getInstance().forceLogout();
            return;
        } else {
            scheduleHeartbeat();
        }
    }


    /**
     * 获取本地保存本日内已使用的时长
     */
    public int loadUsedTime() {
        String prevDate = sharedUtil.getString(PREV_ADDICTE_DATE_KEY);
        String currentDate = dateFormat.format(new Date());

        int usedTime = 0;
        if (currentDate.equals(prevDate)) {
            usedTime = sharedUtil.getInt(SP_USED_TIME, 0);
        } else {
            sharedUtil.removeKey(PREV_ADDICTE_DATE_KEY);
            sharedUtil.removeKey(SP_USED_TIME);
            sharedUtil.saveString(PREV_ADDICTE_DATE_KEY, currentDate);
        }
        return usedTime;
    }
}
