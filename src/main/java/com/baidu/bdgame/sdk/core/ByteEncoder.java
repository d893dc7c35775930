package com.baidu.bdgame.sdk.core;

/**
 * Text form of encrypted bytes put in a broadcast.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return CodeUtil.toBase64(data);
    }
}
