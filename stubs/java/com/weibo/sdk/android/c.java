// Stand-in for the listener of the obfuscated Weibo SDK build's sign-in (com.weibo.sdk.android): the
// result values, a cancel, or one of two errors.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a();

    void a(e error);

    void a(f error);
}
