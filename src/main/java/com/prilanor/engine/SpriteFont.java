package com.prilanor.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

/** A TrueType font from the assets, drawn at SIZE native pixels unless scaled. */
public class SpriteFont {
	static final float SIZE = 48;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private SpriteFont(Typeface typeface) {
		paint.setTypeface(typeface);
		paint.setTextSize(SIZE);
	}

	/** Loads name + ".ttf" from the assets. */
	public static SpriteFont loadSpriteFont(GameActivity game, ContentManager content, String name) {
		return new SpriteFont(Typeface.createFromAsset(game.getAssets(), name + ".ttf"));
	}

	/** Width and line height of the text in native units. */
	public Vector2 MeasureString(String text) {
		paint.setTextSize(SIZE);
		return new Vector2(paint.measureText(text), paint.getFontSpacing());
	}
}
