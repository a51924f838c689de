/*
 * Float helpers under the engine's capitalised names, plus an in-place polar-to-vector conversion.
 */
package com.prilanor.engine;

public class MathHelper {
	public static float Clamp(float value, float min, float max) {
		// If min exceeds max, a value below min returns min; a NaN value passes through unchanged.
		return value < min ? min : (value > max ? max : value);
	}

	public static float Max(float a, float b) {
		return Math.max(a, b);
	}

	public static float Min(float a, float b) {
		return Math.min(a, b);
	}

	/** result = (cos(angle), sin(angle)) * radius, the angle in radians. */
	public static void getSinCos(float angle, float radius, Vector2 result) {
		result.X = (float) Math.cos(angle) * radius;
		result.Y = (float) Math.sin(angle) * radius;
	}
}
