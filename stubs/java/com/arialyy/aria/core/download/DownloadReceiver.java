// Stand-in for Aria's DownloadReceiver (see com.arialyy.aria.core.Aria): the downloads of this
// process and their listeners. Each started download runs on its own thread: an HTTP GET (with a
// Range from the bytes already in the file) written to the download path.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.Aria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadReceiver {
    private final List<DownloadEntity> entities = new CopyOnWriteArrayList<DownloadEntity>();
    private final List<Aria.DownloadSchedulerListener> listeners =
            new CopyOnWriteArrayList<Aria.DownloadSchedulerListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadTarget load(String url) {
        for (DownloadEntity entity : entities) {
            if (entity.url.equals(url)) {
                return new DownloadTarget(this, entity);
            }
        }
        DownloadEntity entity = new DownloadEntity(url);
        entities.add(entity);
        return new DownloadTarget(this, entity);
    }

    public List<DownloadEntity> getTaskList() {
        return new ArrayList<DownloadEntity>(entities);
    }

    public void addSchedulerListener(Aria.DownloadSchedulerListener listener) {
        listeners.add(listener);
    }

    public void removeSchedulerListener(Aria.DownloadSchedulerListener listener) {
        listeners.remove(listener);
    }

    void stop(DownloadEntity entity) {
        if (entity.state == DownloadEntity.STATE_RUNNING || entity.state == DownloadEntity.STATE_WAIT) {
            entity.state = DownloadEntity.STATE_STOP;
        }
    }

    void start(final DownloadEntity entity) {
        if (entity.state == DownloadEntity.STATE_RUNNING || entity.state == DownloadEntity.STATE_COMPLETE) {
            return;
        }
        entity.state = DownloadEntity.STATE_RUNNING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(entity);
            }
        }, "aria-download").start();
    }

    private void fetch(DownloadEntity entity) {
        File file = new File(entity.downloadPath);
        try {
            file.getParentFile().mkdirs();
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            if (status / 100 != 2) {
                throw new java.io.IOException("HTTP " + status);
            }
            entity.fileSize = done + Math.max(connection.getContentLength(), 0);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[16384];
                long start = System.currentTimeMillis();
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    entity.currentProgress = done;
                    entity.speed = (done * 1000) / Math.max(1, System.currentTimeMillis() - start);
                    if (entity.state == DownloadEntity.STATE_STOP) {
                        tell(entity, 1);
                        return;
                    }
                    if (System.currentTimeMillis() - sent > 200) {
                        sent = System.currentTimeMillis();
                        tell(entity, 0);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            entity.fileSize = done;
            entity.md5 = md5(file);
            entity.state = DownloadEntity.STATE_COMPLETE;
            tell(entity, 2);
        } catch (Exception e) {
            entity.state = DownloadEntity.STATE_FAIL;
            tell(entity, 1);
        }
    }

    /** Tells the listeners, on the main thread: 0 running, 1 stopped (or failed), 2 complete. */
    private void tell(final DownloadEntity entity, final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask task = new DownloadTask(entity);
                for (Aria.DownloadSchedulerListener listener : listeners) {
                    if (what == 0) {
                        listener.onTaskRunning(task);
                    } else if (what == 1) {
                        listener.onTaskStop(task);
                    } else {
                        listener.onTaskComplete(task);
                    }
                }
            }
        });
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
