package com.baidu.bdgame.sdk.core;

import android.content.Context;

/**
 * Runs the SDK init check in the background, retrying the init request when it
 * reports a retryable error, and reports the outcome to a {@link MainThreadCallback}.
 * The run can be cancelled at any time.
 */
public class TaskRunner implements Cancellable
{
    /** Flag indicating whether the operation was canceled. */
    private boolean cancelled;
    private Context context;
    private MainThreadCallback listener;
    private HttpRequestExecutor executor;

    /**
     * @param context the Android context in which these operations are being executed.
     * @param listener listener to which callbacks are made
     */
    public TaskRunner(Context context, MainThreadCallback listener)
    {
        this.cancelled = false;
        this.context = context;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void cancel()
    {
        // The flag is set first so that the retry loop sees it as soon as the cancelled request
        // returns. onCancel is then sent under this object's lock.
        cancelled = true;

        if (executor != null)
            executor.cancel();

        if (listener != null)
            listener.cancel();
    }

    private synchronized boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * When no init is required, onSkip and then onFinish run at once on the calling thread.
     * Otherwise every callback comes from a worker-pool thread.
     */
    public void start()
    {
        if (AccountCache.getInstance().isInitRequired())
        {
            HttpRequestExecutor.getWorkerPool().submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // The task may reach the worker after cancel(). It then ends with no further
                    // callback, because cancel() has already sent onCancel.
                    if (isCancelled())
                        return;
                    // the requirement is checked again on the worker thread
                    if (AccountCache.getInstance().isInitRequired()) {
                        // Success sends onLogin and then onFinish. Failure sends only onError from
                        // verifyWithRetry, and cancellation sends nothing here.
                        if (verifyWithRetry())
                        {
                        	notifyLogin();
                        	notifyFinish();
                        }
                    } else {
                        notifyFinish();
                    }
                }
            });
        }
        else
        {
        	notifyDefault();
            notifyFinish();
        }
    }

    /**
     * Synchronized with cancel() so that cancel() stops the executor of the attempt in progress.
     * Each attempt replaces the field with a new executor.
     */
    private synchronized HttpRequestExecutor obtainExecutor()
    {
        executor = HttpRequestExecutor.create();
        return executor;
    }

    /**
     * Returns true only when a request reports error code 0. A non-retryable error ends the loop
     * at once. Retryable errors allow up to 4 requests: the counter reaches 4 after the fourth
     * failure, and 4 > 3 stops it. Each failure path reports onError exactly once.
     */
    private boolean verifyWithRetry()
    {
        int verifyCount = 0;
        boolean requestDone = false;

        while (!requestDone)
        {
            HttpRequestExecutor executor = obtainExecutor();
            InitRequest request = InitRequest.create(context);
            executor.performRequest(request, null);

            // Checked after the blocking request, so a cancel during the request suppresses both
            // the result and any error callback.
            if (isCancelled())
                return false;

            // an error code of 0 means success
            int errorCode = request.getErrorCode();
            if (errorCode == 0)
                return true;

            requestDone = !request.isPubKeySet();
            if (requestDone)
            {
                notifyFailure(errorCode, request.getErrorMessage());
                return false;
            }

            if (++verifyCount > 3)
            {
                notifyFailure(errorCode, request.getErrorMessage());
                return false;
            }
        }

        return true;
    }

    private void notifyFailure(int errorCode, String message)
    {
        listener.dispatchResult(errorCode, message);
    }
    
    private void notifyLogin(){
    	listener.dispatchStart();
    }
    private void notifyDefault(){
    	listener.dispatchStart();
    }
    private void notifyFinish()
    {
        listener.dispatchFinish();
    }

}
