// Stand-in for the push service's notification style. No push service shows notifications here, so
// it keeps nothing.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
    }

    public void setNotificationFlags(int flags) {
    }

    public void setNotificationDefaults(int defaults) {
    }

    public void setStatusbarIcon(int icon) {
    }

    public void setLayoutDrawable(int drawable) {
    }
}
