package com.prilanor.engine;

/**
 * A 2D vector in the game's native units, changed in place.
 */
public class Vector2 {
	public static final Vector2 Zero = new Vector2();

	public float X;
	public float Y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		X = x;
		Y = y;
	}

	public void Add(Vector2 v) {
		X += v.X;
		Y += v.Y;
	}

	public void Mul(float f) {
		X *= f;
		Y *= f;
	}

	public float Length() {
		return (float) Math.sqrt(X * X + Y * Y);
	}

	/** A zero vector stays zero. */
	public void Normalize() {
		float l = Length();
		if (l > 0) {
			X /= l;
			Y /= l;
		}
	}

	public void copyFromVector(Vector2 v) {
		X = v.X;
		Y = v.Y;
	}

	/** result = a - b */
	public static void Sub(Vector2 a, Vector2 b, Vector2 result) {
		result.X = a.X - b.X;
		result.Y = a.Y - b.Y;
	}
}
