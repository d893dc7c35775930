/*
 * Queues SessionRecords in memory and uploads them in batches from a single worker. submit adds
 * records to pending and, depending on queue state and time since the last send, posts a FlushTask
 * to the main thread after a retry delay. The task hands off to the executor, which takes the
 * whole pending list and sends it; on failure it requeues the list and schedules the next retry.
 * pending is changed only under lock, and lastFlushTime is written by the worker and read by
 * callers. shutdown discards pending records and stops the executor.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TagUploader {

	/**
	 * doFlush replaces it when it has terminated.
	 */
	private ExecutorService executor = ExecutorFactory.newExecutor();
	private Object lock = new Object();
	private List<SessionRecord> pending = new ArrayList<SessionRecord>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At retry index 0, a non-empty queue posts no new flush until this many milliseconds have
	 * passed since the last send.
	 */
	private static final long MAX_WAIT_MS = 25000;

	/**
	 * Starts at construction, so the 25 s window also counts from creation.
	 */
	private volatile long lastFlushTime = SystemClock.elapsedRealtime();

	private TagUploader() {
	}

	static class InstanceHolder {
		private InstanceHolder() {
		}

		static final TagUploader INSTANCE = new TagUploader();
	}

	private static TagUploader getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Delay in ms before attempt i. Its size of 4 caps the attempts, since scheduleRetry stops at
	 * index 4.
	 */
	private static List<Long> RETRY_DELAYS = new ArrayList<Long>(4);

	static {
		Collections.addAll(RETRY_DELAYS, new Long[] { 0L, 1000L, 3000L, 9000L });
	}

	private void flushOnMainThread() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					doFlush();
				}
			});
		} else {
			doFlush();
		}
	}

	/**
	 * Only queues SessionRecord.create(1) and posts nothing, so the record goes out with the next
	 * batch a scheduled FlushTask sends.
	 */
	private void doFlush() {
		if (executor.isTerminated()) {
			executor = ExecutorFactory.newExecutor();
		}
		getInstance().addPending(SessionRecord.create(1));
	}

	private void shutdownOnMainThread() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					shutdownNow();
				}
			});
		} else {
			shutdownNow();
		}
	}

	/**
	 * Takes and discards the pending records, then interrupts the worker; sendPending checks the
	 * interrupt flag before and after sending.
	 */
	private void shutdownNow() {
		takePending();
		executor.shutdownNow();
	}

	class FlushTask implements Runnable {

		private Context appContext;
		/**
		 * Index into RETRY_DELAYS for this attempt; it increases after each failed send.
		 */
		private int retryIndex;

		FlushTask(Context context, int retryIndex) {
			this.appContext = context;
			this.retryIndex = retryIndex;
		}

		@Override
		public void run() {
			// Runs on the main thread and skips the send once the executor has terminated after
			// shutdown.
			if (TagUploader.this.executor.isTerminated()) {
				return;
			}
			TagUploader.this.executor.submit(new Runnable() {

				@Override
				public void run() {
					sendPending();
				}
			});
		}

		private boolean isInterrupted() {
			if (Thread.currentThread().isInterrupted()) {
				return true;
			}
			return false;
		}

		private void sendPending() {
			if (isInterrupted()) {
				return;
			}

			// The whole queue goes as one batch, including records queued by other calls since
			// this task was posted.
			List<SessionRecord> list = TagUploader.this.takePending();
			if (list.size() <= 0) {
				return;
			}

			/* 没有当前帐号时，先放回队列 */
			if (AccountCache.getInstance().getAccount() == null) {
				// No retry is scheduled, so these records wait until a later submit posts a task.
				TagUploader.this.addAllPending(list);
				return;
			}

			// Set before the send, so the 25 s window counts from the attempt, not from its
			// success.
			TagUploader.this.lastFlushTime = SystemClock.elapsedRealtime();
			boolean success = sendBatch(appContext, retryIndex, list);
			if (success) {
				return;
			}

			if (isInterrupted()) {
				return;
			}

			// If the attempt at index 3 fails, index 4 makes scheduleRetry return before
			// requeueing, so that batch is dropped.
			retryIndex++;
			TagUploader.this.scheduleRetry(appContext, retryIndex, list);
		}
	}

	/**
	 * Success means the request finished with error code 0; the retry index is passed on as the
	 * request's type.
	 */
	private static boolean sendBatch(Context context, int type,
			List<SessionRecord> list) {
		HttpRequestExecutor executor = HttpRequestExecutor.create();
		TagReportRequest request = TagReportRequest.create(context, type, list);
		executor.performRequest(request, null);
		if (request.getErrorCode() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The context argument is not used.
	 */
	public static void flush(Context context) {
		TagUploader.getInstance().flushOnMainThread();
	}

	/**
	 * Enqueue new record and flush to server
	 */
	public static void submit(Context context, SessionRecord record) {
		TagUploader.getInstance()
		.enqueue(context.getApplicationContext(), record);
	}

	/**
	 * Flush old records to server
	 */
	public static void flushAll(Context context) {
		submit(context, null);
	}

	public static void shutdown() {
		TagUploader.getInstance().shutdownOnMainThread();
	}

	/**
	 * A null record, as from flushAll, schedules index 0 with no records, which always posts a
	 * FlushTask with no delay to send what is already queued.
	 */
	private void enqueue(Context context, SessionRecord record) {
		List<SessionRecord> records = null;
		if (record != null) {
			records = new ArrayList<SessionRecord>(1);
			records.add(record);
		}

		scheduleRetry(context, 0, records);
	}

	/**
	 * Returns true when the queue was empty before adding, which scheduleRetry treats as a reason
	 * to flush now.
	 */
	private boolean addAllPending(List<SessionRecord> records) {
		boolean flat = false;
		synchronized (lock) {
			flat = pending.size() == 0;
			pending.addAll(records);
		}
		return flat;
	}

	private boolean addPending(SessionRecord record) {
		boolean flat = false;
		synchronized (lock) {
			flat = pending.size() == 0;
			pending.add(record);
		}
		return flat;
	}

	/**
	 * Swaps in a fresh list under the lock, so the caller owns the old list without further
	 * locking.
	 */
	private List<SessionRecord> takePending() {
		List<SessionRecord> list = null;
		synchronized (lock) {
			list = pending;
			pending = new ArrayList<SessionRecord>();
		}
		return list;
	}

	/**
	 * At index 0 with records, for example with two records already queued and the last send 10 s
	 * ago, nothing is posted; at 30 s a task is posted. At later indexes the records are requeued
	 * and a task is always posted after 1000, 3000 or 9000 ms.
	 */
	private void scheduleRetry(Context context, int type,
			List<SessionRecord> records) {
		if (type >= RETRY_DELAYS.size()) {
			return;
		}

		boolean shouldFlush = true;
		if (records != null && records.size() > 0) {
			if (type == 0) {
				/* 先入队；队列原本为空或距上次发送已超过 MAX_WAIT_MS 时才发送 */
				shouldFlush = addAllPending(records);
				if (!shouldFlush) {
					long timeElapsed = SystemClock.elapsedRealtime()
							- lastFlushTime;
					if (timeElapsed >= MAX_WAIT_MS) {
						shouldFlush = true;
					}
				}
			} else {
				/* 不用想，发送失败就入队 */
				addAllPending(records);
			}
		}

		if (!shouldFlush) {
			return;
		}

		// Posted on the main-thread handler; FlushTask then moves the network work onto the
		// executor.
		handler.postDelayed(new FlushTask(context, type),
				TagUploader.RETRY_DELAYS.get(type));
	}

}
