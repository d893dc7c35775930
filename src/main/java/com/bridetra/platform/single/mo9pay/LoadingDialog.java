/*
 * A title-less loading dialog with one message line. Both constructors inflate the layout, keep
 * the message view, and give the window a transparent background centred vertically. showMessage
 * sets the text, then shows the dialog.
 */
package com.bridetra.platform.single.mo9pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 带文本提示的加载中对话框
 * 
 * 
 */
public class LoadingDialog extends Dialog {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALT = 1;
    private Context context;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "dk_custom_progress"), null);
        messageView = (TextView) contentView.findViewById(ResourceUtil.getId(context, "dk_tv_loading_msg"));
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // A fully transparent colour leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void showMessage(String message) {
        // Calling this again on a dialog that is already showing just updates the text.
        messageView.setText(message);
        show();
    }

}
