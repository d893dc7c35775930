// Stand-in for the device-id library's Base64 (com.baidu.android.bba); decode skips line breaks.
package com.baidu.android.bba.common.security;

import java.io.UnsupportedEncodingException;

public class Base64 {
    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(java.util.Base64.getEncoder().encode(data), charset);
    }
}
