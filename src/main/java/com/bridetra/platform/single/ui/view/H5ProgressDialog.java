/*
 * Builds a title-less dialog whose content is the dk_h5_progress layout, with a transparent window
 * background and vertical centering.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bridetra.platform.single.util.ResourceUtil;

public class H5ProgressDialog extends Dialog{

    private Context context;
    /**
     * Both constructors build the content at once, so the dialog is ready to show after
     * construction; the second lets the caller choose a theme.
     */
    public H5ProgressDialog(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public H5ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
        initView();
    }
    public void initView(){
        LayoutInflater fl=LayoutInflater.from(context);
        View rootView=fl.inflate(ResourceUtil.getLayout(context, "dk_h5_progress"), null);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉dialog的标题，需要在setContentView()之前调用
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 透明背景
        getWindow().setGravity(Gravity.CENTER_VERTICAL); // 设置布局显示的位置
    }
}
