package com.bridetra.platform.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridetra.platform.util.ResourceUtil;

/**
 * The platform's start page: its logo, fading while the init runs.
 */
public class StartView extends FrameLayout {
	private ImageView logo;

	public StartView(Context context) {
		super(context);
		logo = new ImageView(context);
		logo.setImageResource(ResourceUtil.getDrawableId(context, "dk_start_logo"));
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void startAnimation() {
		AlphaAnimation fade = new AlphaAnimation(0.3f, 1.0f);
		fade.setDuration(1000);
		fade.setRepeatCount(Animation.INFINITE);
		fade.setRepeatMode(Animation.REVERSE);
		logo.startAnimation(fade);
	}

	public void stopAnimation() {
		logo.clearAnimation();
	}

	public void release() {
		removeAllViews();
	}
}
