package com.prilanor.engine;

/** A gamepad reading for the menus: axes from -1 to 1 and four buttons released this frame. */
public class InputState {
	public float xaxis;
	public float yaxis;
	public boolean gamepadButton;
	public boolean gamepadButton2;
	public boolean gamepadButton3;
	public boolean gamepadButton4;
}
