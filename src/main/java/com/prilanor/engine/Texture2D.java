package com.prilanor.engine;

import android.graphics.Bitmap;

/**
 * An image with its size in native units. A bitmap may be loaded smaller than that size; a
 * shape that a layout declares has no bitmap but a fill colour and an optional word.
 */
public class Texture2D {
	public int Width;
	public int Height;
	public float halfWidth;
	public float halfHeight;

	final Bitmap bitmap;
	final int color;
	final String label;
	final SpriteFont labelFont;

	Texture2D(Bitmap bitmap, int width, int height) {
		this(bitmap, width, height, 0, null, null);
	}

	/** A solid shape in the given ARGB colour, with the word centred on it when not null. */
	Texture2D(int width, int height, int color, String label, SpriteFont labelFont) {
		this(null, width, height, color, label, labelFont);
	}

	private Texture2D(Bitmap bitmap, int width, int height, int color, String label, SpriteFont labelFont) {
		this.bitmap = bitmap;
		Width = width;
		Height = height;
		halfWidth = width / 2f;
		halfHeight = height / 2f;
		this.color = color;
		this.label = label;
		this.labelFont = labelFont;
	}
}
