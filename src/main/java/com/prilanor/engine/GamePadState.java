/*
 * Holds one gamepad reading: pressed flags indexed by the BUTTON_ and trigger constants, plus two
 * stick axes; copyFrom takes a whole snapshot from another state.
 */
package com.prilanor.engine;

/**
 * A gamepad's buttons and left stick in the engine's own numbering. Triggers count as buttons.
 */
public class GamePadState {
	public static final int BUTTON_DPAD_UP = 0;
	public static final int BUTTON_DPAD_DOWN = 1;
	public static final int BUTTON_DPAD_LEFT = 2;
	public static final int BUTTON_DPAD_RIGHT = 3;
	public static final int BUTTON_DPAD_CENTER = 4;
	public static final int BUTTON_A = 10;
	public static final int BUTTON_B = 11;
	public static final int BUTTON_X = 12;
	public static final int BUTTON_Y = 13;
	public static final int BUTTON_SHOULDER_LEFT = 14;
	public static final int BUTTON_SHOULDER_RIGHT = 15;
	/**
	 * These constants index buttons, not axes, so isButtonPressed reads them as pressed flags.
	 */
	public static final int AXIS_TRIGGER_LEFT = 16;
	public static final int AXIS_TRIGGER_RIGHT = 17;
	public static final int BUTTON_SELECT = 20;
	public static final int BUTTON_MENU = 21;
	public static final int BUTTON_START = 22;

	/**
	 * Axis numbers restart at 0 and index only axes, so 0 here is the stick's X while button 0 is
	 * d-pad up.
	 */
	public static final int AXIS_STICK_LEFT_X = 0;
	public static final int AXIS_STICK_LEFT_Y = 1;

	/** True once any gamepad or remote input arrived. */
	public boolean isConnected = false;
	final boolean[] buttons = new boolean[BUTTON_START + 1];
	final float[] axes = new float[2];

	public float getAxisValue(int axis) {
		// Any axis other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return axes[axis];
	}

	public boolean isButtonPressed(int button) {
		return buttons[button];
	}

	void copyFrom(GamePadState state) {
		isConnected = state.isConnected;
		System.arraycopy(state.buttons, 0, buttons, 0, buttons.length);
		System.arraycopy(state.axes, 0, axes, 0, axes.length);
	}
}
