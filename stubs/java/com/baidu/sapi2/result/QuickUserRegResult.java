// Stand-in for the sign-in library's registration result; sugUsernameList holds free names when the asked one is taken.
package com.baidu.sapi2.result;

import java.util.ArrayList;
import java.util.List;

public class QuickUserRegResult extends SapiResult {
    public List<String> sugUsernameList = new ArrayList<String>();
}
