/*
 * A coin-item particle travels in a straight line from its start point to its end point at a fixed
 * speed, swaying around that line. Every 0.05 seconds it leaves a fading CAlphaPingPongParticle
 * copy as a trail. When it passes the end point, it calls item.explode with its path position and
 * wave phase and marks itself finished.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CGotoCoinsItemParticle extends CParticle {
	Vector2 velocity;
	Vector2 pos,startPos;
	Vector2 endPos;
	CCoinsItem item;
	/**
	 * Phase of the sway in radians. It starts at a random value of up to 6283/1000 and is wrapped
	 * back below 6.2831855.
	 */
	float waveAngle;
	float randomXOffset;
	float speed;
	boolean add = false;
	float lenght = 0;
	Vector2 tmpVector = new Vector2();
	float nextPartTimer =0.1f;
	MainActivity mainGame;
	
	CGotoCoinsItemParticle(CCoinsItem item,Vector<CParticle> particleList,MainActivity mainGame,float startX,float startY,float endX,float endY, Texture2D texture, float speed,boolean add)
	{
		super(particleList,texture);
		this.mainGame = mainGame;
		this.origin.X = texture.halfWidth;
		this.origin.Y = texture.halfHeight;
		this.startPos = new Vector2(startX,startY);
		this.position.copyFromVector(startPos);
		this.pos = new Vector2(startX,startY);
		this.endPos = new Vector2(endX,endY);
		this.speed = speed;
		this.alpha = 1;
		this.add = add;
		this.scale = 1;
		this.velocity =  new Vector2(endX-startX,endY-startY);
		lenght = velocity.Length();
		velocity.Normalize();
		velocity.Mul(speed);
		
		this.item = item;
		waveAngle = MainActivity.randomNext(6283)/1000.0f; 
		randomXOffset = MainActivity.randomNext(6283)/1000.0f; 
	}
	
	void update(float Seconds)
	{
		super.update(Seconds);
		// The phase advances by Seconds here and by 2*Seconds below, so three radians per second
		// in all.
		waveAngle += Seconds;
		if(waveAngle > 6.2831855f)
			waveAngle -= 6.2831855f;
		Vector2.Sub(endPos, pos,tmpVector);
		float lenghtBefore = tmpVector.Length();
		pos.X += velocity.X * Seconds;
		pos.Y += velocity.Y * Seconds;
		//get lenght 
		Vector2.Sub(endPos, pos,tmpVector);
		float l = tmpVector.Length();
		
		waveAngle += 2*Seconds;
		if(waveAngle > 6.2831855f)
			waveAngle -= 6.2831855f;
		// The drawn position sways up to 50 units vertically and 10 horizontally around the
		// straight path held in pos. randomXOffset shifts the horizontal sway out of step with the
		// vertical one.
		position.Y = (float)(pos.Y + Math.sin(waveAngle)*50f);
		position.X = (float)(pos.X + Math.cos(waveAngle+randomXOffset)*10.f);
		
		
		this.nextPartTimer-=Seconds;
		if(this.nextPartTimer <=0)
		{
			
			this.nextPartTimer = 0.05f;
			// Add the particle.
			new CAlphaPingPongParticle(mainGame.gameLoop.newMostFrontParticles, mainGame, position.X,position.Y, this.texture, 0.0f, 0.5f, true, 15, 2 );
		}
		
		
		// It finishes on the step where the distance to endPos stops shrinking. For example, with
		// 1.67 left and a step of 3.33, the distance is 1.67 before and after, so the particle
		// ends.
		if(lenghtBefore <= l)
		{
			//DONE
			item.explode(pos,waveAngle,randomXOffset);
			isThere = false;
		}
		
	}
	
	void draw(Color tmpColor)
	{
		// Additive particles end the shared batch, draw in an additive batch, then start a default
		// batch again. The batch must therefore be open when draw is called.
		if(add)
		{
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
		}
		super.draw(tmpColor);
		if(add)
		{
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin();
		}
	}

}
