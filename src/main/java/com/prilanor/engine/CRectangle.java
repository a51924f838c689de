package com.prilanor.engine;

public class CRectangle {
	public float X;
	public float Y;
	public float Width;
	public float Height;

	public CRectangle(float x, float y, float width, float height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	public CRectangle(Vector2 pos, float width, float height) {
		this(pos.X, pos.Y, width, height);
	}

	/** True when the point lies inside, the right and bottom edges excluded. */
	public boolean Intersects(Vector2 point) {
		return point.X >= X && point.X < X + Width && point.Y >= Y && point.Y < Y + Height;
	}
}
