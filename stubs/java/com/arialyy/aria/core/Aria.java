// Stand-in for the Aria download library (com.arialyy.aria.core.Aria) in the form this SDK's code
// calls it (a scheduler listener with onTaskInstalled, downloads known by their game id), which the
// served me.laoyuyu.aria 3.8.16 does not have. Downloads are real: a file fetched over HTTP into a
// folder, with progress, stop and completion told to the listeners on the main thread.
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.DownloadTask;

public class Aria {

    /** Told of the downloads' progress; each method does nothing unless overridden. */
    public static class DownloadSchedulerListener {
        public void onTaskRunning(DownloadTask task) {
        }

        public void onTaskStop(DownloadTask task) {
        }

        public void onTaskComplete(DownloadTask task) {
        }

        /** Called by the code that learns that a downloaded package was installed. */
        public void onTaskInstalled(DownloadTask task) {
        }
    }

    private static DownloadReceiver receiver;

    /** The downloads of this process (one list, whoever asks). */
    public static synchronized DownloadReceiver download(Object caller) {
        if (receiver == null) {
            receiver = new DownloadReceiver();
        }
        return receiver;
    }
}
