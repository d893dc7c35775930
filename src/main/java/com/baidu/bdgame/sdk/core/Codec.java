package com.baidu.bdgame.sdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The form of RecordStore's saved-account files: UTF-8 text in Base64.
 */
final class Codec {

    private Codec() {
    }

    static byte[] encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(byte[] data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
