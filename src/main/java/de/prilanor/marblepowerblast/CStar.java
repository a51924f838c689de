/*
 * Star particle that drifts at a fixed velocity while growing from scale 0 and fading, and is
 * removed once alpha reaches 0. Its own movement is tracked in intpos. The constructor taking a
 * Vector2 keeps that vector and adds it on every update, so the star moves relative to it.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CStar extends CParticle {
	MainActivity mainGame;
	
	CStar(Vector<CParticle> a,MainActivity Game, float x, float y, Texture2D texture, float direction, float speed, boolean bAdd) {
		super(a, texture);
		mainGame = Game;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		position.X = x;
		position.Y = y;
		intpos.copyFromVector(position);
		MathHelper.getSinCos(direction, speed, velocity);
		scale = 0.0f;
		add  = bAdd;
		
	}
	/**
	 * Like the first constructor, but with a rate multiplier: scale grows and alpha falls by
	 * timeMultiplicator per second, so a multiplier of 2 gives scale 0.5 after 0.25 seconds.
	 */
	CStar(Vector<CParticle> a,MainActivity Game, float x, float y, Texture2D texture, float direction, float speed, boolean bAdd, float multiplicator) {
		super(a, texture);
		mainGame = Game;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		position.X = x;
		position.Y = y;
		intpos.copyFromVector(position);
		MathHelper.getSinCos(direction, speed, velocity);
		scale = 0.0f;
		add  = bAdd;
		timeMultiplicator = multiplicator;
		
	}
	Vector2 velocity = new Vector2();
	Vector2 intpos = new Vector2();
	Vector2 stickPos = null;
	boolean add = false;
	float timeMultiplicator = 1;
	public CStar(Vector<CParticle> a, MainActivity mainGame, Vector2 position,
			Texture2D texture, float direction, float speed, boolean bAdd) {
		super(a, texture);
		this.mainGame = mainGame;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		// These values are replaced on the first update by intpos plus stickPos.
		this.position.X = position.X;
		this.position.Y = position.Y;
		MathHelper.getSinCos(direction, speed, velocity);
		scale = 0.0f;
		add  = bAdd;
		
		// Stores the caller's vector itself, so later changes to it move the star.
		stickPos = position;
		
	}
	void update(float delta) {
		super.update(delta);
		
		intpos.X += velocity.X*delta;
		intpos.Y += velocity.Y*delta;
		scale += timeMultiplicator*delta;
		alpha-= delta*timeMultiplicator;
		if (alpha <= 0) {
			alpha = 0;
			isThere = false;
		}
		position.copyFromVector(intpos);
		if (stickPos != null)
			position.Add(stickPos);
	}
	/**
	 * An additive star ends the open batch, draws in an additive one, then begins a default batch
	 * again, so a batch must already be open when draw is called.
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
