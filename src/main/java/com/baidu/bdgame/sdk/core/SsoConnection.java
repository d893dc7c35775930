/*
 * Asks one external app's SSO service, selected by its intent action, for login info over AIDL.
 * start() binds the service and arms a timeout; on connect, a ResultListener is registered and
 * getInfo is called, and the reply string is parsed as JSON. Every outcome goes through
 * notifyResult or notifyFailure, which hop to the main thread, and then through finishRequest,
 * which cancels the timeout and unbinds. The completed flag lets the listener fire at most once,
 * and detach() silences it.
 */
package com.baidu.bdgame.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 连接百度系 APP 以获取登录信息
 */
public class SsoConnection {
    private String serviceAction;
    private SsoResultListener listener;
    private Context context;
    /**
     * Listener delivery and cleanup triggered from other threads are posted through this
     * main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean detached = false;
    private boolean completed = false;

    private SsoConnection(Context context, String serviceAction) {
        this.context = context;
        this.serviceAction = serviceAction;
    }

    /**
     * Each factory binds using the application context, so a pending bind or timeout does not keep
     * an activity alive.
     */
    public static SsoConnection newSearchboxSource(Context context) {
        String action = "com.baidu.searchbox.action.HandleSSOService";
        return new SsoConnection(context.getApplicationContext(), action);
    }

    public static SsoConnection newAppSearchSource(Context context) {
        String action = "com.baidu.appsearch.action.HandleSSOService";
        return new SsoConnection(context.getApplicationContext(), action);
    }

    public static SsoConnection newTiebaSource(Context context) {
        String action = "com.baidu.tieba.sso.HandleSSOService";
        return new SsoConnection(context.getApplicationContext(), action);
    }

    public void setListener(SsoResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when binding fails; by then the failure has been reported (or posted to the
     * main thread) and cleanup has run. The timeout is armed only after a successful bind.
     */
    public boolean start() {
        // 创建 Intent
        Intent intent = new Intent();
        intent.setAction(serviceAction);

        // 绑定服务
        serviceBinder = new ServiceBinder();
        Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", START!");
        if (!context.bindService(intent, serviceBinder, Context.BIND_AUTO_CREATE)) {
            Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", Result: service not found.");
            notifyFailure();
            finishRequest();
            return false;
        }

        // TIMEOUT_MS is 15 * 1000 = 15000 ms. If no result arrives within that time, TimeoutTask
        // reports failure.
        timeoutTask = new TimeoutTask();

        // 设置超时任务，15 秒不返回自动失败
        mainHandler.postDelayed(timeoutTask, TIMEOUT_MS);

        return true;
    }

    /**
     * detached is set before cleanup, so any result still queued on the main thread is dropped by
     * deliverResult and deliverFailure.
     */
    public void detach() {
        detached = true;
        releaseResources();
    }

    private void notifyFailure() {
        if (listener != null) {
            // The listener is called directly when already on the main thread and posted
            // otherwise, so it always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverFailure();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFailure();
                    }
                });
            }
        }

    }

    private void deliverFailure() {
        // completed is set even for a detached connection, so a later result or timeout for the
        // same request cannot deliver anything.
        if (completed) {
            // 防止重复回调
            return;
        }

        completed = true;

        if (listener != null && !detached) {
            listener.onFailure();
        }
    }

    private void notifyResult(final JSONObject result) {
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliverResult(result);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);
                    }
                });
            }
        }
    }

    private void deliverResult(JSONObject json) {
        if (completed) {
            // 防止重复回调
            return;
        }

        completed = true;

        if (listener != null && !detached) {
            listener.onResult(json);
        }
    }

    private ServiceBinder serviceBinder;

    class ServiceBinder implements ServiceConnection {
        private BaiduSSOInfo remoteService;
        private BaiduSSOInfoListener.Stub resultListener;

        private ServiceBinder() {
        }

        // 获取服务和请求登录信息
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", service connected.");

            // 将远程服务实例转换为 AIDL 接口
            remoteService = BaiduSSOInfo.Stub.asInterface(service);

            try {
                // 向远程服务请求数据
                if (resultListener == null) {
                    resultListener = new ResultListener();
                }

                // The callback is registered before getInfo so the reply has a receiver. Any
                // exception from the binder proxy or these calls ends the request as a failure.
                remoteService.registerCallback(resultListener);
                remoteService.getInfo(DEFAULT_INFO_PARAM);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", service connect exception: " + e.getMessage());
                notifyFailure();
                finishRequest();
            }
        }

        /**
         * This is called from releaseResources before unbinding. Exceptions from a remote process
         * that has gone away are printed and ignored.
         */
        public void unregisterListener() {
            // 注销监听
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(resultListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", service disconnected.");
            remoteService = null;
        }
    }

    /**
     * This argument is passed to getInfo on every connect. The field is public and not final, so
     * changing it affects all later requests.
     */
    public static String DEFAULT_INFO_PARAM = "0";

    class ResultListener extends BaiduSSOInfoListener.Stub {

        private ResultListener() {
        }

        // 获取数据
        @Override
        public void onResult(String result) throws RemoteException {
            // AIDL callbacks arrive on a binder thread, which is why notification and cleanup are
            // routed through the main handler.
            Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", Result:" + result);

            // 1. 校验数据，如果数据不合法，则进一步处理
            if (result != null) {
                result = result.trim();
            }

            JSONObject json = null;

            // Success requires a trimmed, non-empty string that parses to a JSON object without an
            // "error_code" key. A JSON array, malformed text, null, blank input or an error_code
            // object all fall through to failure. For example, "  {\"uid\":1} " is accepted.
            if (!TextUtils.isEmpty(result)) {
                try {
                    Object r = new JSONTokener(result).nextValue();
                    if (r instanceof JSONObject) {
                        json = (JSONObject) r;
                        if (!json.has("error_code")) {
                            // 1. 校验成功，则直接返回数据
                            notifyResult(json);
                            finishRequest();
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", service connect exception: " + e.getMessage());
                }
            }

            // 2. 校验失败，则通知失败
            notifyFailure();
            finishRequest();
        }
    }

    /**
     * Cleanup is posted to the main thread when it is called from a binder thread, so it runs on
     * the thread that also runs the timeout.
     */
    private void finishRequest() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseResources();

        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                }
            });
        }
    }

    /**
     * Each resource is nulled once released, so repeated calls from the timeout, a result and
     * detach do nothing extra. Errors from unregistering or unbinding are printed and ignored.
     */
    private void releaseResources() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (serviceBinder != null) {
            try {
                serviceBinder.unregisterListener();
                context.unbindService(serviceBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            serviceBinder = null;
        }
    }

    final long TIMEOUT_MS = 15 * 1000;
    private TimeoutTask timeoutTask;

    class TimeoutTask implements Runnable {
        private TimeoutTask() {
        }

        @Override
        public void run() {
            Logger.info(SsoConnection.class.getSimpleName(), "SSO: " + serviceAction + ", Result: service time out.");
            // The task is cleared first so releaseResources does not try to remove the task that
            // is already running.
            timeoutTask = null;
            notifyFailure();
            finishRequest();
        }
    }
}
