package com.bridetra.platform.single.gameplus.download;

import android.content.Context;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.mode.AidlListener;

import java.util.TreeMap;

/**
 * The download task of GPDownloadService: DownloadTask's transfer and listeners, started once
 * however often it is asked, stopped (the part on disk stays, so the next start resumes it), paused
 * with the paused callback, and allowed on mobile data only when the item says so. The listener's
 * callbacks carry, as its clients read them: onStart queued, onPause progress, onStop finished,
 * onFinish paused.
 */
public class DownloadTask2 extends DownloadTask {

    private boolean running;

    public DownloadTask2(TreeMap<String, DownloadTask2> taskMap, GPDownloadItemInput itemInput,
            Context context) {
        super(taskMap, itemInput, context);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }

    public void stop() {
        running = false;
        cancel();
    }

    public void pause(AidlListener listener) {
        stop();
        itemInput.setStatus(GPDownloadItemInput.STATE_PAUSED);
        if (listener != null) {
            try {
                listener.getListener().onFinish(itemInput);
            } catch (RemoteException e) {
                removeListener(listener);
            }
        }
    }

    public void release() {
        stop();
        clearListeners();
    }

    public boolean isMobileAllowed() {
        return itemInput.getCellularAble() == 1;
    }
}
