/*
 * Hides the soft keyboard for a view through InputMethodManager.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * Does nothing unless the view has focus. Otherwise it hides the keyboard, restarts input on
     * the view and clears its focus.
     */
    public static void hideKeyboardAndClearFocus(View editView, Context context) {
        if (editView == null || editView.hasFocus() == false) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        imm.restartInput(editView);
        editView.clearFocus();
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open. A null view does nothing.
     */
    public static void hideKeyboard(View editView, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editView != null) {
            imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
