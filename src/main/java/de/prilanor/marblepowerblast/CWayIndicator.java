/*
 * Marker particle fixed at one point that fades at two units of alpha per second and is removed
 * when alpha reaches 0. draw can render it with additive blending by switching the sprite batch
 * mode around the base draw.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;

import java.util.Vector;

public class CWayIndicator extends CParticle {
	MainActivity mainGame;
	
	CWayIndicator(Vector<CParticle> a,MainActivity Game, float x, float y, Texture2D texture, boolean bAdd) {
		super(a, texture);
		mainGame = Game;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		position.X = x;
		position.Y = y;
		
		add = bAdd;
		
	}
	boolean add = false;
	
	void update(float delta) {
		super.update(delta);
		
		alpha -= delta*2;
		if (alpha <= 0) {
			alpha = 0;
			isThere = false;
		}
	}
	/**
	 * Ends the open batch, then begins a default batch afterwards, so draw must be called between
	 * Begin and End.
	 */
	void draw(Color color) {
		if (add) {
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred,BlendState.Additive);
		}
		super.draw(color);
		if (add) {
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin();
		}
	}
}
