/*
 * Holds process-wide SDK state in a lazily created singleton: the application context, a session
 * token and session-expiry monitoring. startMonitor builds a SessionMonitor over two status
 * checkers and enables them, setSessionCallback wraps the game's IResponse, and stopMonitor
 * disables and drops both. When a checker reports through onCheck, the monitor posts a CheckTask
 * to the main thread. At most once per three seconds that task completes the other checkers,
 * reloads float window data, turns logging off and forwards the event to the current session
 * listener.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.gamesdk.IResponse;

import java.util.ArrayList;
import java.util.List;

public class SdkContext {
    
    private String sessionToken;
    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * The holder class creates INSTANCE on the first call to getInstance, relying on class
     * initialisation for thread safety.
     */
    static class Holder {
        private Holder() {
        }
        
        static SdkContext INSTANCE = new SdkContext();
    }
    
    public static SdkContext getInstance() {
        return Holder.INSTANCE;
    }
    
    private SessionMonitor sessionMonitor;
    private SessionInvalidListener sessionListener;
    
    private Context appContext;
    public Context getContext() {
        return appContext;
    }
    
    public void setContext(Context appContext) {
        this.appContext = appContext;
    }
    
    /**
     * Should run before startMonitor, since the monitor builds its checkers from getContext.
     */
    public static void init(Application context) {
        SdkContext.getInstance().setContext(context.getApplicationContext());
        BridetraSdkBridge.initApplication(context);
    }
    
    public void startMonitor() {
        sessionMonitor = new SessionMonitor(this);
        sessionMonitor.setAllEnabled(true);
    }
    
    public void setSessionCallback(IResponse<Void> listener) {
        sessionListener = new SessionInvalidListener(listener);
    }
    
    /**
     * The listener is disabled before the checkers are switched off, so a callback still holding a
     * reference to it stays silent.
     */
    public void stopMonitor() {
        if (sessionListener != null) {
            sessionListener.disable();
        }
        
        sessionListener = null;
        
        if (sessionMonitor != null) {
            sessionMonitor.setAllEnabled(false);
        }
        
        sessionMonitor = null;
    }
    
    /**
     * CheckTask reads this when it runs, not when it is posted, so a listener set or cleared in
     * between decides who is told.
     */
    SessionFailedHandler getSessionListener() {
        return sessionListener;
    }
    
    private SdkContext() {
    }
    
    /**
     * 监听sessionId失效事件
     */
    static class SessionMonitor implements SessionFailedHandler {
        
        private List<StatusListener> checkers = new ArrayList<StatusListener>(2);
        private Handler handler = new Handler(Looper.getMainLooper());
        private long lastCheckTime;
        private SdkContext manager;
        private static final long MIN_INTERVAL_MS = 3000L;
        
        SessionMonitor(SdkContext manager) {
            this.manager = manager;
            BDGameSdkFacade.SdkListener listener = new BDGameSdkFacade.SdkListener(manager.getContext(), this);
            checkers.add(listener);
            
            BridetraSdkBridge.SessionFailedCallback callback = new BridetraSdkBridge.SessionFailedCallback(
                    manager.getContext(), this);
            checkers.add(callback);
            // Starting one interval in the past lets the very first check run at once.
            lastCheckTime = SystemClock.elapsedRealtime() - MIN_INTERVAL_MS;
        }
        
        void setAllEnabled(boolean enabled) {
            for (int i = 0; i < checkers.size(); i++) {
                StatusListener checker = checkers.get(i);
                checker.onStateChanged(enabled);
            }
        }
        
        @Override
        public void onCheck(Context context, StatusListener checker) {
            // Only posts here. Throttling and notification happen on the main thread in CheckTask,
            // where lastCheckTime is read and written.
            handler.post(new CheckTask(checker));
        }
        
        class CheckTask implements Runnable {
            
            private StatusListener checker;
            
            CheckTask(StatusListener checker) {
                this.checker = checker;
            }
            
            @Override
            public void run() {
                long current = SystemClock.elapsedRealtime();
                
                // A check closer than 3000 ms to the last accepted one is dropped. After a run at
                // t, a check at t+1000 is ignored and one at t+3000 runs.
                if ((current - lastCheckTime < MIN_INTERVAL_MS)) {
                    return;
                }
                
                lastCheckTime = current;
                
                for (int i = 0; i < checkers.size(); i++) {
                    StatusListener listener = checkers.get(i);
                    // The checker that reported is skipped; every other checker gets onComplete.
                    if (listener != checker) {
                        listener.onComplete();
                    }
                }

                BridetraSdkBridge.loadFloatWindowData(manager.getContext(), null);
                BDGameSdkFacade.setLogEnabled(manager.getContext(), false);
                
                SessionFailedHandler notifier = manager.getSessionListener();
                if (notifier != null) {
                    notifier.onCheck(manager.getContext(), checker);
                }
            }
            
        }
    }
    
    /**
     * sessionId失效
     */
    static class SessionInvalidListener implements SessionFailedHandler {
        
        private IResponse<Void> callback;
        private boolean enabled = true;
        
        SessionInvalidListener(IResponse<Void> callback) {
            this.callback = callback;
        }
        
        public void disable() {
            enabled = false;
        }
        
        @Override
        public void onCheck(Context context, StatusListener checker) {
            // The callback gets code 0 and the localized invalid-session text, followed by a colon
            // and the checker's label (empty when the label is null).
            if (enabled && callback != null) {
                String label = checker.getLabel();
                String msg = ResStrings.getString(context, "bd_game_session_invalid") + ":"
                        + (label == null ? "" : label);
                callback.onResponse(0, msg, null);
            }
        }
    }
    
}
