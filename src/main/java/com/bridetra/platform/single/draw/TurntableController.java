package com.bridetra.platform.single.draw;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Turns the lottery's turntable view: start spins it until the draw's answer comes, stopAt turns it
 * to the given angle (the prize's sector) and then reports DRAWED; reset stops it where it is.
 */
public class TurntableController {

	private View view;
	private ITurntableCallback callback;
	private int state = TurntableState.IDLE;

	public void bindView(View view) {
		this.view = view;
	}

	public void setCallback(ITurntableCallback callback) {
		this.callback = callback;
	}

	public int getState() {
		return state;
	}

	public void start() {
		setState(TurntableState.DRAWING);
		RotateAnimation spin = rotation(0, 360, 600);
		spin.setInterpolator(new LinearInterpolator());
		spin.setRepeatCount(Animation.INFINITE);
		view.startAnimation(spin);
	}

	public void stopAt(int angle) {
		setState(TurntableState.STOPPING);
		RotateAnimation stop = rotation(0, angle, 3000);
		stop.setInterpolator(new DecelerateInterpolator());
		stop.setFillAfter(true);
		stop.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setState(TurntableState.DRAWED);
			}
		});
		view.startAnimation(stop);
	}

	public void reset() {
		view.clearAnimation();
		setState(TurntableState.IDLE);
	}

	private RotateAnimation rotation(float from, float to, long millis) {
		RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(millis);
		return rotation;
	}

	private void setState(int newState) {
		int oldState = state;
		state = newState;
		if (callback != null) {
			callback.onStatusChanged(oldState, newState);
		}
	}
}
