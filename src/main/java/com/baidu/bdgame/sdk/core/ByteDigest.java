package com.baidu.bdgame.sdk.core;

import java.security.MessageDigest;

/**
 * MD5 of bytes as lower-case hex.
 */
public final class ByteDigest {

    private ByteDigest() {
    }

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
