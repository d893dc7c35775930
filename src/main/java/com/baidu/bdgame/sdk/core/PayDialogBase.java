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
    protected Context context2;
    protected Handler handler2;

    public PayDialogBase(Context context) {
        super(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));
        this.context2 = context;
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler2 = new Handler(context.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildContent();
    }

    private void buildContent() {
        LayoutInflater inflater = LayoutInflater.from(context2);
        View view = createView(inflater);
        setupView(view);
        setContentView(view);
        int wid = ResourceUtil.getDrawableId(context2, "bdp_paycenter_bg_dialog_alert");
        getWindow().setBackgroundDrawable(context2.getResources().getDrawable(wid));
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        setCancelable(false);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected void setupView(View view) {
    }

    @Override
    public void show() {
        super.show();
        fitToScreen();
    }
    
    // 默认是对话框大小生效
    public int fitToScreen() {
        int ori = DeviceInfo.getScreenOrientation(context2);
        int left = DeviceInfo.dipToPx(context2, 11.0F);
        int wid = 0;
        if (ori == 1) {
            wid = (int) ((DeviceInfo.getScreenHeight(context2) - left * 2) * 1.15f);
        } else if (ori == 0) {
            wid = DeviceInfo.getScreenWidth(context2) -  left * 2;
        }
        getWindow().setLayout(wid, WindowManager.LayoutParams.WRAP_CONTENT);
        return ori;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
