package com.prilanor.engine;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws textures and text on the frame's canvas in native units. Begin and End only choose the
 * blending: End goes back to normal alpha blending, and Draw works outside them too.
 */
public class SpriteBatch {
	Canvas canvas;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final PorterDuffXfermode additive = new PorterDuffXfermode(PorterDuff.Mode.ADD);
	private final Matrix matrix = new Matrix();
	private BlendState blendState = BlendState.AlphaBlend;

	public void Begin() {
		Begin(SpriteSortMode.Deferred, BlendState.AlphaBlend);
	}

	public void Begin(SpriteSortMode sortMode, BlendState blendState) {
		this.blendState = blendState;
	}

	public void End() {
		blendState = BlendState.AlphaBlend;
	}

	public void Draw(Texture2D texture, Vector2 position, Color color) {
		matrix.setTranslate(position.X, position.Y);
		draw(texture, color);
	}

	/** Stretches the texture over the rectangle. */
	public void Draw(Texture2D texture, CRectangle destination, Color color) {
		matrix.setScale(destination.Width / texture.Width, destination.Height / texture.Height);
		matrix.postTranslate(destination.X, destination.Y);
		draw(texture, color);
	}

	/**
	 * Draws the texture with its origin at position, scaled, then rotated by rotation radians.
	 * The game passes no source rectangle (null: the whole texture).
	 */
	public void Draw(Texture2D texture, Vector2 position, CRectangle source, Color color, float rotation,
			Vector2 origin, float scale, SpriteEffects effects, float depth) {
		setTransform(position, rotation, origin, scale);
		draw(texture, color);
	}

	/** Draws the text with its top-left corner at position. */
	public void DrawString(SpriteFont font, String text, Vector2 position, Color color) {
		matrix.setTranslate(position.X, position.Y);
		drawString(font, text, color, SpriteFont.SIZE);
	}

	public void DrawString(SpriteFont font, String text, Vector2 position, Color color, float rotation,
			Vector2 origin, float scale, SpriteEffects effects, float depth) {
		setTransform(position, rotation, origin, scale);
		drawString(font, text, color, SpriteFont.SIZE);
	}

	/** Text at a given size, used by layouts. */
	void DrawString(SpriteFont font, String text, Vector2 position, Color color, float size) {
		matrix.setTranslate(position.X, position.Y);
		drawString(font, text, color, size);
	}

	private void setTransform(Vector2 position, float rotation, Vector2 origin, float scale) {
		matrix.setTranslate(-origin.X, -origin.Y);
		matrix.postScale(scale, scale);
		matrix.postRotate((float) Math.toDegrees(rotation));
		matrix.postTranslate(position.X, position.Y);
	}

	private void draw(Texture2D texture, Color color) {
		if (canvas == null || texture == null || color.a <= 0) {
			return;
		}
		canvas.save();
		canvas.concat(matrix);
		if (texture.bitmap != null) {
			setPaint(paint, 0xFF000000, color);
			canvas.scale((float) texture.Width / texture.bitmap.getWidth(),
					(float) texture.Height / texture.bitmap.getHeight());
			canvas.drawBitmap(texture.bitmap, 0, 0, paint);
		} else {
			setPaint(paint, texture.color, color);
			canvas.drawRect(0, 0, texture.Width, texture.Height, paint);
			if (texture.label != null) {
				drawLabel(texture, color);
			}
		}
		canvas.restore();
	}

	/** The word of a declared shape, as large as fits, black on light colours and white on dark. */
	private void drawLabel(Texture2D texture, Color color) {
		Paint text = texture.labelFont.paint;
		int c = texture.color;
		int luminance = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
		text.setTextSize(SpriteFont.SIZE);
		float size = Math.min(texture.Height * 0.45f, SpriteFont.SIZE * texture.Width * 0.9f / text.measureText(texture.label));
		text.setTextSize(size);
		setPaint(text, luminance > 140 ? 0xFF000000 : 0xFFFFFFFF, color);
		Paint.FontMetrics metrics = text.getFontMetrics();
		canvas.drawText(texture.label, (texture.Width - text.measureText(texture.label)) / 2,
				(texture.Height - metrics.ascent - metrics.descent) / 2, text);
	}

	private void drawString(SpriteFont font, String text, Color color, float size) {
		if (canvas == null || color.a <= 0) {
			return;
		}
		Paint paint = font.paint;
		paint.setTextSize(size);
		setPaint(paint, 0xFFFFFFFF, color);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
		canvas.restore();
	}

	/**
	 * Sets the paint to the ARGB colour tinted by the premultiplied tint: the alpha is multiplied
	 * by tint.a, the colour channels by tint.rgb / tint.a.
	 */
	private void setPaint(Paint paint, int argb, Color tint) {
		float a = Math.min(tint.a, 1);
		paint.setColor(argb);
		paint.setAlpha(Math.round(((argb >>> 24) & 0xFF) * a));
		if (tint.r == tint.a && tint.g == tint.a && tint.b == tint.a) {
			paint.setColorFilter(null);
		} else {
			paint.setColorFilter(new LightingColorFilter(android.graphics.Color.rgb(channel(tint.r, a),
					channel(tint.g, a), channel(tint.b, a)), 0));
		}
		paint.setXfermode(blendState == BlendState.Additive ? additive : null);
	}

	private static int channel(float value, float alpha) {
		return Math.round(MathHelper.Clamp(value / alpha, 0, 1) * 255);
	}
}
