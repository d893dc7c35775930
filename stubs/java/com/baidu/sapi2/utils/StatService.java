// Stand-in for the sign-in library's statistics: records the events sent, and does nothing else.
package com.baidu.sapi2.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
    public static final List<StatEvent> CALLS = Collections.synchronizedList(new ArrayList<StatEvent>());

    public static void onEvent(StatEvent event) {
        CALLS.add(event);
    }
}
