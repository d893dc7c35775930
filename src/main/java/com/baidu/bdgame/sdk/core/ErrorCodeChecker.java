package com.baidu.bdgame.sdk.core;

import java.util.List;

/**
 * What a result code from the platform server means to the pay and account screens.
 */
final class ErrorCodeChecker {

    /** The server no longer accepts the access token. */
    static final int CODE_TOKEN_INVALID = 36005;

    private ErrorCodeChecker() {
    }

    static boolean isTokenInvalid(int code) {
        return code == CODE_TOKEN_INVALID;
    }

    /** A code the server gave with its own message, as opposed to a local or network failure. */
    static boolean isKnownError(int code) {
        return code > 0;
    }

    /** Whether a length is one that the card rules allow; no rule allows any. */
    static boolean isWithinLimit(int length, List<Integer> allowed) {
        return allowed == null || allowed.isEmpty() || allowed.contains(length);
    }
}
