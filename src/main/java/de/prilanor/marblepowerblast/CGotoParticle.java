/*
 * A particle moves in a straight line from its start point to its end point at a fixed speed and
 * fades as it gets closer. It removes itself once it passes the end point. Additive particles draw
 * in their own blend batch.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CGotoParticle extends CParticle {
	Vector2 velocity;
	Vector2 endPos;
	boolean add = false;
	/**
	 * Full distance from start to end, used as the denominator of the fade.
	 */
	float lenght = 0;
	Vector2 tmpVector = new Vector2();
	MainActivity mainGame;
	
	CGotoParticle(Vector<CParticle> particleList,MainActivity mainGame,float startX,float startY,float endX,float endY, Texture2D texture, float speed,boolean add)
	{
		super(particleList,texture);
		this.mainGame = mainGame;
		this.origin.X = texture.halfWidth;
		this.origin.Y = texture.halfHeight;
		this.position.X = startX;
		this.position.Y=startY;
		this.endPos = new Vector2(endX,endY);
		this.alpha = 1;
		this.add = add;
		this.scale = 1;
		this.velocity =  new Vector2(endX-startX,endY-startY);
		lenght = velocity.Length();
		velocity.Normalize();
		velocity.Mul(speed);
		
	}
	
	void update(float Seconds)
	{
		super.update(Seconds);
		Vector2.Sub(endPos, position,tmpVector);
		float lenghtBefore = tmpVector.Length();
		position.X += velocity.X * Seconds;
		position.Y += velocity.Y * Seconds;
		//get lenght 
		Vector2.Sub(endPos, position,tmpVector);
		float l = tmpVector.Length();
		// Overshooting makes the distance stop shrinking, which ends the particle. Otherwise alpha
		// is the remaining share of the path: 25 of 100 left gives 0.25.
		if(lenghtBefore <= l)
		{
			//DONE
			isThere = false;
		}
		else this.alpha = l/this.lenght;
		
	}
	
	void draw(Color tmpColor)
	{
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
