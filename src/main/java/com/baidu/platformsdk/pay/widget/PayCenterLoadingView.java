package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The cashier's waiting view: a progress bar while the page loads (showLoading), gone once it is
 * built (hide); a result text (showResult) with a button (setButtonText) whose tap goes to the
 * listener.
 */
public class PayCenterLoadingView extends LinearLayout {

    /** Told when the result's button is tapped. */
    public interface OnButtonClickListener {
        void onButtonClick();
    }

    private final ProgressBar progress;
    private final TextView text;
    private final Button button;
    private OnButtonClickListener listener;

    public PayCenterLoadingView(Context context) {
        this(context, null);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progress = new ProgressBar(context);
        text = new TextView(context);
        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        });
        addView(progress);
        addView(text);
        addView(button);
        text.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    /** Loading. */
    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
    }

    /** Loaded. */
    public void hide() {
        setVisibility(GONE);
    }

    /** Shows a result. */
    public void showResult(String result) {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        text.setText(result);
        text.setVisibility(VISIBLE);
        button.setVisibility(VISIBLE);
    }

    /** The result button's text. */
    public void setButtonText(String label) {
        button.setText(label);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
