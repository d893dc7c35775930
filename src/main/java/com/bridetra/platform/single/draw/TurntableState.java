package com.bridetra.platform.single.draw;

/**
 * The states of the lottery's turntable: idle, spinning while the draw is asked for, turning to
 * the prize, and stopped on it (drawn).
 */
public class TurntableState {
	public static final int IDLE = 0;
	public static final int DRAWING = 1;
	public static final int STOPPING = 2;
	public static final int DRAWED = 3;
}
