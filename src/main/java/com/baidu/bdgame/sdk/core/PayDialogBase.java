/*
 * Base for the pay-center dialogs: it applies the dialog style and the fullscreen flag, builds its
 * content from the subclass's createView when the dialog is first created, and resizes the window
 * each time the dialog is shown.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import com.bridetra.platform.single.util.ResourceUtil;

public abstract class PayDialogBase extends Dialog implements 
        android.view.View.OnClickListener {
    protected Context context;
    protected Handler handler;

    public PayDialogBase(Context context) {
        super(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));
        this.context = context;
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is built here rather than in the constructor, so values a subclass stores after
        // construction are available to createView.
        buildContent();
    }

    private void buildContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = createView(inflater);
        setupView(view);
        setContentView(view);
        int wid = ResourceUtil.getDrawableId(context, "bdp_paycenter_bg_dialog_alert");
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(wid));
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected void setupView(View view) {
    }

    @Override
    public void show() {
        super.show();
        // Sizing follows super.show, so every show, including a reshow, recomputes the width.
        fitToScreen();
    }
    
    // 默认是对话框大小生效
    public int fitToScreen() {
        // With an 11 dp margin of 22 px, orientation 1 and a 720 px height give (720 - 44) * 1.15
        // = 777 px. Orientation 0 and a 1080 px width give 1036 px. Any other value passes 0 as
        // the width.
        int ori = DeviceInfo.getScreenOrientation(context);
        int left = DeviceInfo.dipToPx(context, 11.0F);
        int wid = 0;
        if (ori == 1) {
            wid = (int) ((DeviceInfo.getScreenHeight(context) - left * 2) * 1.15f);
        } else if (ori == 0) {
            wid = DeviceInfo.getScreenWidth(context) -  left * 2;
        }
        getWindow().setLayout(wid, WindowManager.LayoutParams.WRAP_CONTENT);
        return ori;
    }
    
    @Override
    public void onBackPressed() {
        // setCancelable(false) stops the default back handling from closing the dialog, so dismiss
        // is called explicitly.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
