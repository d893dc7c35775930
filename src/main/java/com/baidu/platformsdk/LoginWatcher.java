/*
 * Receiver that fans out login broadcasts to a list of callbacks. The first addCallback creates
 * the list and registers the receiver on the application context. release clears the list and
 * unregisters it, and a later addCallback registers again. onReceive passes each callback the
 * result code, which defaults to -1001 when absent, and the description. It catches exceptions so
 * one failing callback does not stop the rest.
 */
package com.baidu.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.bdgame.sdk.core.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听登录的全局变化
 */
public class LoginWatcher extends BroadcastReceiver {

    private Context context;
    private List<Callback2<Void>> callbacks = null;

    public LoginWatcher(Context context) {
        // Registration is tied to the application context rather than the caller, so it lasts
        // until release is called.
        this.context = context.getApplicationContext();
    }

    public void addCallback(Callback2<Void> callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<Callback2<Void>>(1);
            IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
            // Not exported: the login broadcasts come from this app only (SessionManager).
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
        // Duplicates are kept, so a callback added twice runs twice per broadcast.
        callbacks.add(callback);
    }

    public void removeCallback(Callback2<Void> callback) {
        // Removing the last callback keeps the receiver registered; only release unregisters it.
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void release() {
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.platformsdk.intent.login".equals(intent.getAction())) {
            if (callbacks != null && callbacks.size() > 0) {
                final int code = intent.getIntExtra("result_code", -1001);
                final String msg = intent.getStringExtra("result_desc");
                for (int i = 0; i < callbacks.size(); i++) {
                    Callback2<Void> cb = callbacks.get(i);
                    try {
                        cb.onResult(code, msg, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
