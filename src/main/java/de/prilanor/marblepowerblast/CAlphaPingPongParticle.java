/*
 * Draws a centred particle whose alpha first rises toward maxAlpha at one rate, then falls at a
 * second rate until it reaches zero and isThere is cleared. With add set, the draw is wrapped in
 * an additive sprite batch, as in the plain alpha particle.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;

import java.util.Vector;

//Zeigt ein einfache Particle an, dessen Transperenz sich erst erhöht und dann verringert
public class CAlphaPingPongParticle extends CParticle 
{	
	boolean add = false;
	MainActivity mainGame;
	
	float timeMultiplicatorUp = 1;
	float timeMultiplicatorDown = 1;
	float maxAlpha = 1;
	/**
	 * True while fading in; it flips to false once and never goes back.
	 */
	boolean up=true;
	
	CAlphaPingPongParticle(Vector<CParticle> particleList,MainActivity mainGame,float x,float y,Texture2D texture,float startAlpha,float MaxAlpha,boolean Add,float TimeMultiplicatorUp,float TimeMultiplicatorDown)
	{
		super(particleList, texture);	//Aktuelle Partikelliste und Textur an Oberklasse weiterreichen
		
		this.mainGame = mainGame;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight; 
		
		
		position.X = x;
		position.Y = y;
		
		
		alpha = startAlpha;
		
		add= Add;
		scale = 1;
		
		timeMultiplicatorUp = TimeMultiplicatorUp;
		timeMultiplicatorDown = TimeMultiplicatorDown;
		
		maxAlpha = MaxAlpha;
	}

	@Override
	void update(float timeElapsed)
	{
		super.update(timeElapsed);
		
		if(up) {
			alpha+=timeElapsed*timeMultiplicatorUp;
			if(alpha >= maxAlpha)
			{
				// Alpha may overshoot maxAlpha by up to one step, because it is not clamped; the
				// fade-out starts from that value.
				up = false;
			}
		} else
			alpha-=timeElapsed*timeMultiplicatorDown;
		// The !up check keeps a particle that starts at alpha zero alive while it fades in.
		if(alpha <= 0 && !up)
		{
			alpha = 0;
			isThere=false;			
		}
	}
	
	@Override
	void draw(Color tintColor)
	{
		if(add)
		{
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred,BlendState.Additive);
		}
		super.draw(tintColor);
		if(add)
		{
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin();
		}
	}
	
}
