/*
 * Streams an HTTP entity into a file in 1 KB chunks, either overwriting the file or appending to
 * what is already there in order to resume. It reports progress to a listener after each chunk and
 * once more, flagged done, at the end. A cancelled flag, set from outside through setCancelled, is
 * checked before writing and between chunks.
 */
package com.bridetra.platform.single.gameplus.net.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileDownloader {

    private boolean cancelled = false;

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public Object downloadToFile(HttpEntity entity, ProgressListener listener,
            String fileName, boolean resume) throws IOException {
        // Returns null for an empty or blank name. Otherwise the file is created if missing, so
        // even an early cancel leaves an empty file behind.
        if (TextUtils.isEmpty(fileName) || fileName.trim().length() == 0) {
            return null;
        }

        File fDownFile = new File(fileName);
        if (!fDownFile.exists()) {
            fDownFile.createNewFile();
        }

        if (cancelled) {
            return fDownFile;
        }

        FileOutputStream fos = null;
        long nPreFileLength = 0;

        try {
            if (resume) {
                // append to the partial file and count its bytes as already downloaded
                nPreFileLength = fDownFile.length();
                fos = new FileOutputStream(fileName, true);
            } else {
                fos = new FileOutputStream(fileName);
            }

            if (cancelled) {
                return fDownFile;
            }

            InputStream inputstream = entity.getContent();

            // If the length is unknown (-1), the target falls below the bytes already present, and
            // nothing is read.
            long nFileLength = nPreFileLength + entity.getContentLength();
            if (nPreFileLength < nFileLength && !cancelled) {

                int n = 0;
                byte[] buf = new byte[1024];

                while (nPreFileLength < nFileLength && !cancelled) {
                    n = inputstream.read(buf, 0, buf.length);
                    if (n <= 0) {
                        break;
                    }
                    fos.write(buf, 0, n);
                    nPreFileLength += n;
                    listener.onProgress(nFileLength, nPreFileLength, false);
                }

                listener.onProgress(nFileLength, nPreFileLength, true);

                // Stopping short because of cancel is reported as an IOException. Stopping short
                // because the stream ended returns the file normally.
                if (cancelled && (nPreFileLength < nFileLength)) {
                    throw new IOException("user stop download thread");
                }

            }

            return fDownFile;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

}
