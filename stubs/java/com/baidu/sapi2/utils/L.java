// Stand-in for the sign-in library's logger.
package com.baidu.sapi2.utils;

import android.util.Log;

public class L {
    public static void e(Throwable t) {
        Log.e("sapi2", "error", t);
    }
}
