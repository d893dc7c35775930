package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.app.ProgressDialog;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The waiting indicator of a screen: a progress dialog with a message (the loading text when none
 * is given).
 */
public class MessageToaster {

    private final Activity activity;
    private ProgressDialog dialog;

    public MessageToaster(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (message == null) {
            message = activity.getString(ResourceUtil.getStringId(activity, "bdp_dialog_loading"));
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void showCode(int resId) {
        show(activity.getString(resId));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
