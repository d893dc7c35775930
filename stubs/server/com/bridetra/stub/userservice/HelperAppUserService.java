/*
 * Stand-in for the maker's helper app that keeps the player signed in for single-player games: the
 * account service that the single SDK binds (BIND below) (the app is not installed here).
 * It hands the signed-in account, -Dstub.userservice.account=ID:TOKEN (the platform server's
 * stand-in knows the same account); with none set, nobody is signed in.
 */
package com.bridetra.stub.userservice;

import com.bridetra.userservice.IDKUserService;
import com.bridetra.userservice.UserInfo;

public class HelperAppUserService extends IDKUserService.Stub {

    /** The bind that the single SDK sends the helper app. */
    public static final android.content.Intent BIND = new android.content.Intent(
            "com.bridetra.gamesearch.uservice.IDKUserService").setPackage("com.bridetra.gamesearch");

    @Override
    public UserInfo getUserInfo() {
        String account = System.getProperty("stub.userservice.account", "");
        int colon = account.indexOf(':');
        return colon > 0 ? new UserInfo(account.substring(0, colon), account.substring(colon + 1)) : null;
    }
}
