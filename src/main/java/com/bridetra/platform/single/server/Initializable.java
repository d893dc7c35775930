/*
 * Startup hook: init receives a Context and begins the component's work.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

public interface Initializable {

    public void init(Context context);
}
