package com.baidu.bdgame.sdk.core;

/**
 * The pay password dialog's answer: a password, or none.
 */
public interface OnDialogActionListener {
    void onConfirm(String password);

    void onCancel();
}
