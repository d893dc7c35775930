/*
 * Base activity that closes its screen when a login broadcast arrives. onCreate builds a
 * LoginWatcher and a callback and registers the callback; a finishing pause or onDestroy removes
 * it and releases the watcher. Result code -1003 shows the invalid-passport tip and then finishes,
 * code 0 just finishes, and other codes are ignored. Finishing goes through the subclass's
 * ControllerStack when getController returns one, and through the activity otherwise.
 */
package com.baidu.platformsdk;

import android.os.Bundle;

import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.PayTipUtil;

/**
 * 主要提供登录监听的方法
 * 即监听所有登录
 */
public abstract class LoginWatchActivity extends BaseActivity {

    protected LoginWatcher watcher;
    protected Callback2<Void> watchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWatcher();
        setWatching(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            unregisterWatcher();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWatcher();
    }

    /**
     * Can run on a finishing pause and again on destroy; the second call finds watcher null and
     * only makes a no-op setWatching call.
     */
    private void unregisterWatcher() {
        setWatching(false);
        if (watcher != null) {
            watcher.release();
            watcher = null;
        }
    }

    private void registerWatcher() {
        // Matched by simple class name, so LoginActivity gets no watcher or callback and
        // setWatching does nothing for it.
        if (this.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
            return;
        }
        this.watcher = new LoginWatcher(this);
        watchCallback = new Callback2<Void>() {
            @Override
            public void onResult(int code, String msg, Void result) {
                switch (code) {
                    case -1003:
                        onPassportInvalid();
                        break;
                    case 0:
                        onLoginFinished();
                        break;
                    default:
                        break;

                }
            }
        };
    }

    private void onPassportInvalid() {
        PayTipUtil.showTip(getApplicationContext(), "bdp_paycenter_tips_passport_invalid_passport");
        // 退到显示登录的那一级
        if (getController() != null) {
            getController().finish();
        } else {
            finish();
        }
    }

    private void onLoginFinished() {
        if (getController() != null) {
            getController().finish();
        } else {
            finish();
        }
    }

    /**
     * Does nothing while either the watcher or the callback is missing.
     */
    private void setWatching(boolean watch) {
        if (watcher != null && watchCallback != null) {
            if (watch) {
                watcher.addCallback(watchCallback);
            } else {
                watcher.removeCallback(watchCallback);
            }
        }
    }

    /**
     * May return null; both handlers then finish the activity itself.
     */
    protected abstract ControllerStack getController();
}
