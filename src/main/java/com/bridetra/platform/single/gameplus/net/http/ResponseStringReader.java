/*
 * Reads a whole HTTP entity into memory and decodes it with the given charset. It reports progress
 * after each 1 KB read and once more, flagged done, at the end. A null entity returns null.
 */
package com.bridetra.platform.single.gameplus.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class ResponseStringReader {
    public Object readResponseString(HttpEntity entity,
            ProgressListener progressListener, String targetCharset) throws IOException {
        if (entity == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int size = 0;

        long semilength = 0;
        // May be -1 when the server sends no length; it is passed to the listener unchanged.
        long filelength = entity.getContentLength();

        InputStream is = entity.getContent();
        while ((size = is.read(buf)) != -1) {
            bos.write(buf, 0, size);
            semilength = semilength + size;

            if (progressListener != null) {
                progressListener.onProgress(filelength, semilength, false);
            }
        }

        if (progressListener != null) {
            progressListener.onProgress(filelength, semilength, true);
        }

        byte[] data = bos.toByteArray();
        bos.close();
        is.close();
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(data, targetCharset);
    }
}
