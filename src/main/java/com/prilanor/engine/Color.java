package com.prilanor.engine;

/**
 * A tint with premultiplied components from 0 to 1: fading multiplies all four by the same
 * factor, so (a, a, a, a) is white at alpha a.
 */
public class Color {
	public static final Color White = new Color(1, 1, 1, 1);

	public float r = 1;
	public float g = 1;
	public float b = 1;
	public float a = 1;

	public Color() {
	}

	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public Color(Color c) {
		this(c.r, c.g, c.b, c.a);
	}
}
