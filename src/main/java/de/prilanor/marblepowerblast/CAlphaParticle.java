/*
 * Draws a particle centred on its texture at a fixed point. Each update lowers alpha by the
 * elapsed time times a multiplier and clears isThere once alpha reaches zero. With add set, the
 * shared sprite batch is restarted in additive mode around the inherited draw.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;

import java.util.Vector;

//Zeigt ein einfache Particle an, dessen Transperenz sich dann verringert
public class CAlphaParticle extends CParticle 
{	
	boolean add = false;
	MainActivity mainGame;
	
	float timeMultiplicator = 1;
	
	CAlphaParticle(Vector<CParticle> particleList,MainActivity mainGame,float x,float y,Texture2D texture,float startAlpha,boolean Add,float TimeMultiplicator)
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
		
		timeMultiplicator = TimeMultiplicator;
	}

	@Override
	void update(float timeElapsed)
	{
		super.update(timeElapsed);
		
		// Example: startAlpha 1 with multiplier 2 reaches zero after 0.5 seconds.
		alpha-=timeElapsed*timeMultiplicator;
		if(alpha <= 0)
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
			// Blend state is fixed per Begin, so the batch must be ended and restarted; the second
			// pair below returns it to the default settings for later draws.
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
