package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question with two answers; each answer's listener decides what follows.
 */
public class ChoiceDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View.OnClickListener first;
    private View.OnClickListener second;

    public ChoiceDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setFirstButton(String text, View.OnClickListener listener) {
        first = listener;
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                first.onClick(null);
            }
        });
    }

    public void setSecondButton(String text, View.OnClickListener listener) {
        second = listener;
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                second.onClick(null);
            }
        });
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
