package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads images from the assets ("gfx/name" is gfx/name.png). Bitmaps are kept smaller by the
 * game's textureScaleFactor, while Width and Height stay the image's native size.
 */
public class ContentManager {
	private final GameActivity game;
	private final HashMap<String, Texture2D> managed = new HashMap<String, Texture2D>();

	public ContentManager(GameActivity game) {
		this.game = game;
	}

	public Texture2D LoadTexture2D(String name) {
		Bitmap bitmap;
		try (InputStream in = game.getAssets().open(name + ".png")) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("missing texture " + name, e);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = game.textureScaleFactor;
		if (scale > 0 && scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		return new Texture2D(bitmap, width, height);
	}

	/** Loads a texture once; later calls with the same name return it until it is deleted. */
	public Texture2D LoadManagedTexture2D(String name) {
		Texture2D texture = managed.get(name);
		if (texture == null) {
			texture = LoadTexture2D(name);
			managed.put(name, texture);
		}
		return texture;
	}

	/** Forgets a managed texture, so the next load of its name reads it again. */
	public void deleteTexture(Texture2D texture) {
		managed.values().remove(texture);
	}
}
