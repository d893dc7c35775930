// Stand-in for the packer helper that a protected build installs at start (com.secneo.mmb). This
// build is not packed, so there is nothing to install.
package com.secneo.mmb;

import android.app.Application;

public class Helper {
    public static void install(Application application) {
    }
}
