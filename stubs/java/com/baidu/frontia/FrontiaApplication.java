// Stand-in for the push platform's (com.baidu.frontia) set-up: records the call and does nothing else.
package com.baidu.frontia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class FrontiaApplication {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void initFrontiaApplication(Context context) {
        CALLS.add("initFrontiaApplication[" + context.getPackageName() + "]");
    }
}
