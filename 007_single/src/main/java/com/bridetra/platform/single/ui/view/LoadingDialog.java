/*
 * Builds a title-less dialog from the inflated "dk_h5_progress" layout, with a transparent window
 * background and the window centred vertically. Both constructors store the context before calling
 * initDialog, because initDialog inflates through it.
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

public class LoadingDialog extends Dialog
{

    private Context context;

    public LoadingDialog(Context context)
    {
        super(context);
        this.context = context;
        initDialog();
    }

    public LoadingDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        initDialog();
    }

    public void initDialog()
    {
        View myDialog = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "dk_h5_progress"), null);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(myDialog);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
    }

}
