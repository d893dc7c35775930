/*
 * Holds the integer result codes shared across the SDK as compile-time constants, so callers
 * compare results by name. The class is final with only static fields, and the named codes fix
 * success at zero, an unknown error at minus one and a not-logged-in result at -9999.
 */
package com.bridetra.platform.single;

public final class DkErrorCode {
    public static final int CODE_3001 = 3001;
    public static final int CODE_3002 = 3002;
    public static final int CODE_ONE = 1;
    public static final int CODE_504 = 504;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1004 = 1004;
    public static final int CODE_2003 = 2003;
    public static final int CODE_1017 = 1017;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1014 = 1014;
    public static final int CODE_1015 = 1015;

    public static final int CODE_NOT_LOGGED_IN = -9999;

    public static final int ERROR_UNKNOWN = -1;

    public static final int CODE_SUCCESS = 0;
}
