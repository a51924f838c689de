/*
 * Particle that leaves its start point on a random heading and steers toward a target point. It is
 * removed when it enters a small box around that point. Each update turns its heading toward the
 * target at a capped rate and moves it at a fixed speed. draw can switch the sprite batch to
 * additive blending for it.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CSpecialMoveParticle extends CParticle {
	MainActivity mainGame;
	/**
	 * The parameter order puts ey before ex, and the target is built as (ex, ey); the 20 by 20 box
	 * centred there is the arrival test.
	 */
	CSpecialMoveParticle(Vector<CParticle> a,MainActivity Game, float x, float y, float ey,float ex, Texture2D texture, boolean bAdd) {
		super(a, texture);
		mainGame = Game;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;
		position.X = x;
		position.Y = y;
		endPos = new Vector2(ex,ey);
		endPosRect =  new CRectangle(ex-10,ey-10,20, 20);
		// The starting heading is a random angle from 0 up to about 6.283 radians, with a starting
		// speed of 200.
		currentAngle = MainActivity.randomNext(6283)/1000.0f;
		alpha = 1f;
		add = bAdd;
		scale = 1;
		MathHelper.getSinCos(currentAngle, 0+200, velocity);
		Vector2.Sub(endPos, position, tmpVector);
		
		angle = (float) Math.atan2(tmpVector.Y, tmpVector.X);
		
	}
	boolean add = false;
	Vector2 endPos;
	CRectangle endPosRect;
	
	Vector2 tmpVector = new Vector2();
	Vector2 velocity = new Vector2();
	float angle = 0;
	float currentAngle = 0;
	
	void update(float delta) {
		super.update(delta);
		

		
		Vector2.Sub( endPos,position, tmpVector);
		tmpVector.Normalize();
		float newAngle = (float) Math.atan2(tmpVector.Y, tmpVector.X);
		
		// Brings the target angle into the range 0 to 2 pi so it can be compared with
		// currentAngle.
		while (newAngle < 0)
			newAngle += 2*Math.PI;
		while ( newAngle >2*Math.PI)
			newAngle -= 2*Math.PI;
		
		// turn currentAngle towards newAngle along the shorter way
		float rotationSpeed = 2;
		
		// A gap over pi means turning the other way is shorter. With currentAngle 0.5 and newAngle
		// 6.0, the gap is 5.5, so the heading decreases. At 2 radians per second and a delta of
		// 0.016, each step turns 0.032 radians.
		if (newAngle > currentAngle) {
			if (newAngle - currentAngle > Math.PI)
				currentAngle -=  rotationSpeed*delta;
			else
				currentAngle +=  rotationSpeed*delta;
		} else	if (newAngle < currentAngle) {
			if (currentAngle - newAngle > Math.PI)
				currentAngle += rotationSpeed*delta;
			else
				currentAngle -=  rotationSpeed*delta;
		}
		
		// Snaps onto the target heading once within 0.1 radians, so it stops swinging back and
		// forth past it.
		if (MathHelper.Max(newAngle,currentAngle) -MathHelper.Min(newAngle,currentAngle) < 0.1)
				currentAngle = newAngle;
		
		MathHelper.getSinCos(-currentAngle, 0+600, velocity);
		position.X += velocity.X*delta;
		position.Y += velocity.Y*delta;
		
		// Arrival removes the particle before the alpha check runs.
		if (endPosRect.Intersects(position)) {
			isThere = false;
			return;
		}
		if (alpha <= 0) {
			alpha = 0;
			isThere = false;
		}
	}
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
