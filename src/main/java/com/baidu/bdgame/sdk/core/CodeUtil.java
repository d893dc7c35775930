package com.baidu.bdgame.sdk.core;

import android.util.Base64;

/**
 * Base64 text of bytes, as the request bodies carry them; no bytes give an empty text.
 */
public final class CodeUtil {

    private CodeUtil() {
    }

    public static String toBase64(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
