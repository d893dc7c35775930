/*
 * Login keep-alive service that lives for one tick at a time. A start with the tick action checks
 * that the app is in the foreground, that an account is cached and that the network is up. It then
 * sends a KeepAliveRequest carrying SessionManager's access token. Every path ends in stopSelf;
 * only a status 0 reply asks TickAlarm for another tick, so one failure ends the chain until
 * something schedules a tick again.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.bdgame.sdk.core.KeepAliveRequest;
import com.baidu.bdgame.sdk.core.AccountCache;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.HttpRequestExecutor;
import com.baidu.bdgame.sdk.core.Logger;
import com.baidu.bdgame.sdk.core.NetworkUtils;
import com.baidu.bdgame.sdk.core.SessionManager;
import com.baidu.bdgame.sdk.core.TickAlarm;
import com.baidu.bdgame.sdk.core.ThreadSafeCallback;

/**
 * 登录保活服务
 */
public final class BDPlatformService extends Service {

    public BDPlatformService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a restarted sticky service receives a null intent
        if (intent != null && "com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction())) {
            // Only the tick action does work; any other action stops the service without a
            // request.
            keepAlive();
        } else {
            stopSelf();
        }
        // The base Service returns a sticky mode, which is why a restarted service can receive the
        // null intent checked above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void keepAlive() {
        // 当前应用未在前台或网络不可用时，停止更新凭证服务
        if (!TickAlarm.isAppForeground(this)) {
            Logger.log(BDPlatformService.class.getSimpleName(), "application background, quit");
            stopSelf();
            return;
        }
        
        // No cached account means there is no session to keep alive.
        if (AccountCache.getInstance().getAccount() == null) {
            stopSelf();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            stopSelf();
            return;
        }
        
        // Access token is read at send time, so a token refreshed since the last tick is used.
        KeepAliveRequest request = KeepAliveRequest.create(this, SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().<Void> submitRequest(request, ThreadSafeCallback.wrap(new Callback2<Void> () {
            @Override
            public void onResult(int status, String msg, Void response) {
                // A non-zero status schedules nothing, so ticking stops here.
                if (status == 0) {
                    Logger.log(BDPlatformService.class.getSimpleName(), "keep alive success, continue");
                    TickAlarm.scheduleTick(BDPlatformService.this);
                }
                // Stops after scheduling; the next tick arrives as a new start command.
                BDPlatformService.this.stopSelf();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
