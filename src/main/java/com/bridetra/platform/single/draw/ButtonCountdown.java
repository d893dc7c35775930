/*
 * Runs a countdown on a Button by re-posting itself to a Handler once a second. While seconds
 * remain, it disables the button and shows a leaving text followed by the remaining seconds; at
 * zero, or once the static running flag is cleared, it re-enables the button with a reget text and
 * resets to 120 seconds. setButton and setHandler must be called before the first post, since run
 * uses both without null checks.
 */
package com.bridetra.platform.single.draw;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.Button;

import com.bridetra.platform.single.util.ResourceUtil;

public class ButtonCountdown implements Runnable {
    /**
     * Static, so all instances share it; run sets it false when a countdown reaches zero, so it
     * must be set true again before the next countdown, and clearing it stops the countdown at the
     * next tick.
     */
    public static boolean running = true;

    public static final int DEFAULT_SECONDS = 120;
    private int mSeconds = DEFAULT_SECONDS;

    private Button button = null;
    private Handler handler = null;

    public Context context;

    public ButtonCountdown(Context context) {
        this.context = context;
    }

    public ButtonCountdown setButton(Button button) {
        this.button = button;
        return this;
    }

    public ButtonCountdown setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    @Override
	public void run() {
    	if (running) {
    		if (mSeconds > 0) {
    			if (button.isEnabled()) {
    				button.setEnabled(false);
				}
    			StringBuffer sb = new StringBuffer();
				sb.append(context.getString(ResourceUtil
						.getStringId(context,
								"dk_dialog_string_leaving")));
				sb.append(mSeconds)
						.append("");

				button.setText(sb.toString());

				// Decremented after display, so starting from 120 the button shows 120 down to 1,
				// and the 121st run restores it.
				mSeconds--;
				button.setTextColor(ResourceUtil.getColorId(
						context, "dk_color_999999"));
				// Schedules the next tick 1000 ms later on the handler's thread.
				handler.postDelayed(this, 1000);
			} else {
				running = false;
				mSeconds = DEFAULT_SECONDS;
				button.setEnabled(true);
				button.setText(ResourceUtil.getStringId(context,
						"dk_dialog_string_reget"));
				// The colour resource is read as text and parsed with Color.parseColor to get the
				// colour value.
				button.setTextColor(Color.parseColor(context
						.getString(ResourceUtil.getColorId(
								context, "dk_color_333333"))));
				handler.removeCallbacks(this);
			}
		} else {
			button.setEnabled(true);
			button.setText(ResourceUtil.getStringId(context,
					"dk_dialog_string_reget"));
			button.setTextColor(Color.parseColor(context
					.getString(ResourceUtil.getColorId(
							context, "dk_color_333333"))));
			handler.removeCallbacks(this);
			mSeconds = DEFAULT_SECONDS;
		}
	}

}
