// Stand-in for the sign-in library's login result; action is the extra step that a proxy login asks for.
package com.baidu.sapi2.result;

public class LoginResult extends SapiResult {
    public Action action;

    public static class Action {
        public String actionTitle;
        public String actionUrl;
    }
}
