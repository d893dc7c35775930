/*
 * Lazily created singleton that arms a one-shot five-second timer; when it fires, a message with
 * what 0 is sent to the handler that PauseManager supplies for the stored activity, callback and
 * flag. stop cancels and discards the pending task and timer, so calling it before the delay
 * passes prevents the message.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.launch2.PauseManager;
import com.bridetra.platform.single.callback.IDKSDKCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {

	private static TimeoutTimer instance;
	
	private Timer timer;
	
	private TimeoutTask task;

	private Activity activity;
	
	private IDKSDKCallBack callback;
	
	private boolean flag;
	
	private TimeoutTimer(){
	}

	public synchronized static TimeoutTimer getInstance() {
		if (null == instance) {
			instance = new TimeoutTimer();
		}
		return instance;
	}
	
	/**
	 * The stored activity, callback and flag are replaced only when both activity and callback are
	 * non-null; otherwise earlier values remain and the new task is built from them.
	 */
	public void start(Activity activity,IDKSDKCallBack callback,boolean flag){
		if (null != activity && callback != null) {
			this.activity = activity;
			this.callback = callback;
			this.flag = flag;
		}

		// Calling start again drops the reference to any earlier timer without cancelling it, so
		// that earlier task can still fire.
		timer = null;
		task = null;
		timer = new Timer();
		task = new TimeoutTask();

		// fire the timeout message after five seconds
		timer.schedule(task, 5 * 1000);
	}
	
	public void stop(){
		if (null != task) {
			task.cancel();
			task = null;
		}
		if (null != timer) {
			// purge clears cancelled tasks out of the timer's queue after cancel stops its thread.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	class TimeoutTask extends TimerTask{

		/**
		 * The handler is fetched when the task is constructed inside start, so it reflects the
		 * fields held at that moment.
		 */
		Handler handler = PauseManager.getInstance(activity, callback, flag).getHandler();
		
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		
		
	}
}
