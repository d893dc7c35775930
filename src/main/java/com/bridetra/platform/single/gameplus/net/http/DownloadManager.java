package com.bridetra.platform.single.gameplus.net.http;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.gameplus.net.http.task.DownloadCallback;
import com.bridetra.platform.single.gameplus.net.http.task.DownloadHandle;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Downloads a URL into a file on a worker thread through FileDownloader. With resume, a partial
 * file is continued by a range request; a server that answers the whole file (200) gets it written
 * anew. The callback runs on the main thread.
 */
public class DownloadManager {

    private static final ExecutorService workers = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadHandle<File> download(final String url, final String filePath,
            final boolean resume, final DownloadCallback<File> callback) {
        final FileDownloader downloader = new FileDownloader();
        return new DownloadHandle<File>(downloader, workers.submit(new Callable<File>() {
            @Override
            public File call() throws Exception {
                CloseableHttpClient client = HttpClients.createDefault();
                try {
                    HttpGet get = new HttpGet(url);
                    long existing = new File(filePath).length();
                    if (resume && existing > 0) {
                        get.addHeader("Range", "bytes=" + existing + "-");
                    }
                    HttpResponse response = client.execute(get);
                    final int status = response.getStatusLine().getStatusCode();
                    if (status >= 300) {
                        final String reason = response.getStatusLine().getReasonPhrase();
                        post(new Runnable() {
                            public void run() {
                                callback.onFailure(new Exception(reason), status, reason);
                            }
                        });
                        return null;
                    }
                    final File file = (File) downloader.downloadToFile(response.getEntity(),
                            new ProgressListener() {
                                public void onProgress(final long total, final long current, boolean done) {
                                    post(new Runnable() {
                                        public void run() {
                                            callback.onProgress(total, current);
                                        }
                                    });
                                }
                            }, filePath, resume && status == 206);
                    post(new Runnable() {
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                    return file;
                } catch (final Exception e) {
                    post(new Runnable() {
                        public void run() {
                            callback.onFailure(e, 0, String.valueOf(e.getMessage()));
                        }
                    });
                    return null;
                } finally {
                    client.close();
                }
            }
        }));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
