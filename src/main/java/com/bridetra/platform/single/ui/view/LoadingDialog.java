/*
 * A title-less dialog that shows the dk_h5_progress layout, vertically centred on a transparent
 * window background. Both constructors build the view at once, so it is ready as soon as it is
 * created.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bridetra.platform.single.util.R;

/**
 * 进度条
 */
public class LoadingDialog extends Dialog {
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setupView();
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setupView();
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content has been added.
     */
    public void setupView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout_view = inflater.inflate(R.getLayout(context, "dk_h5_progress"),
                null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(layout_view);
        // The transparent background leaves only the inflated progress layout visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }
}
