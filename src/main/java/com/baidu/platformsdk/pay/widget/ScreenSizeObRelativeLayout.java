package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The cashier's frame; it tells its listener when the soft keyboard opens (the frame shrinks by
 * more than a quarter of its height) or closes.
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

    /** Told whether the keyboard is open. */
    public interface InputModeListener {
        void onInputModeChanged(boolean opened);
    }

    private InputModeListener listener;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputModeListener(InputModeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh > 0 && Math.abs(oldh - h) > oldh / 4) {
            listener.onInputModeChanged(h < oldh);
        }
    }
}
