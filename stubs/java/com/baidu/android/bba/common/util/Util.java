// Stand-in for the device-id library's utilities (com.baidu.android.bba): the MD5 of some bytes in hex.
package com.baidu.android.bba.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
