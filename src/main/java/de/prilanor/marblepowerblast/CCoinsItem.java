/*
 * A collectable coin that stays dormant and hidden until explode is called. After that it orbits
 * its spawn point on an elliptical path, emits sparkle particles at random intervals and expires
 * after 15 seconds. update returns false once the item should be dropped, and intersect reports
 * hits only while the coin is active.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CCoinsItem {
	/*
	 * Eingesammelbares Item das der Spieler sich merkt
	 */
	MainActivity mainGame; 
	Texture2D image;
	int size;
	Vector2 pos = new Vector2();
	Vector2 origin;
	float waveAngle;
	float randomXOffset;
	float nextParticleTimer = 0;
	Vector2 spawnPos;
	int iExplode = 0; //Wird zu 1 War eingesammelt und wird zu 2 wenn sich der Explosionsring zeigt
	
	float disappearTimer;
	
	
	
	CCoinsItem(MainActivity theState,float XPos,float YPos)
	{
		mainGame = theState;
		
		image = mainGame.gameLoop.coinsItemTexture;
		if(image != null)
		{
			size = image.Width;
			origin = new Vector2(image.halfWidth,image.halfHeight);
		}
		
		// Random phase of up to about 6.283 radians (6283/1000), roughly one full turn.
		waveAngle = (MainActivity.randomNext(6283))/1000.0f;
		randomXOffset = (MainActivity.randomNext(6283))/1000.0f;
		spawnPos = new Vector2(XPos,YPos);
		
		pos.Y = (float)(spawnPos.Y + Math.sin(waveAngle) * 50.0);
		pos.X = (float)(spawnPos.X + Math.cos(waveAngle+randomXOffset) * 10.0);	
		
		calcNextParticleTimer();
		
		// Seconds the coin stays active; it counts down only after explode, because update returns
		// early while the coin is dormant.
		disappearTimer = 15;
		new CGotoCoinsItemParticle(this,mainGame.gameLoop.mostFrontParticles,mainGame,mainGame.currentLevel.playerPos.X,mainGame.currentLevel.playerPos.Y,XPos,YPos,mainGame.gameLoop.bubbleGlowParticle,600,true);
	}
	
	private void calcNextParticleTimer()
	{
		nextParticleTimer = mainGame.randomNext(500,5000)/1000.0f;		//Etwa 0.5 - 5.0 Sekunden warten
	}
	
	boolean update(float timeElapsed)
	{
		// Dormant coins do nothing and are kept; state 1 spawns the impact ring once and then
		// moves to 2.
		if(iExplode == 0)
			return true;
		else if(iExplode == 1)
		{
			iExplode = 2;		//Explosions Ring an bestimmter Stelle spawnen
			new CScaleAlphaParticle(mainGame.gameLoop.mostFrontParticles, mainGame, pos, mainGame.gameLoop.impactGlowParticle, 1, 1, 1, true);
		}
			 
		
		waveAngle +=timeElapsed;
		// Keeps the angle within one turn; since sin and cos are periodic, this only stops the
		// value from growing.
		if(waveAngle > 6.2831855f)
			waveAngle-=6.2831855f;
		
		pos.Y = (float)(spawnPos.Y + Math.sin(waveAngle) * 50.0);
		// Swing is 50 vertically and 10 horizontally, e.g. waveAngle 1.5708 gives spawn Y plus 50.
		pos.X = (float)(spawnPos.X + Math.cos(waveAngle+randomXOffset) * 10.0);	//Eirunde Bahn um die Spawnposition
		disappearTimer-=timeElapsed;
		
		nextParticleTimer -=timeElapsed;
		if(nextParticleTimer <= 0)
		{
			//Hier neue glanz Particles spawnen
			new CScaleAlphaParticle(mainGame.gameLoop.mostFrontParticles, mainGame, pos, image, 0.7f, 1, 1, true);
			for(int i = 0; i < 8; i++)
			{
				// Eight stars spaced 0.785 rad (π/4) apart cover a full circle.
				new CStar(mainGame.gameLoop.mostFrontParticles,mainGame,pos,mainGame.gameLoop.coinsItemParticle,0.7853982f*i,110.0f,true);
			}
			
			calcNextParticleTimer();
		}
		
		if (disappearTimer <= 0)
			return false;
		return true;
	}
	
	boolean intersect(CMarble theMarble)
	{
		if(iExplode == 0)
			return false;
		return theMarble.intersect(pos, size);
	}
	
	void draw(Color tintColor)
	{
		if(image != null && iExplode != 0)
			GameActivity.spriteBatch.Draw(image,pos,null, tintColor,0,origin,1,SpriteEffects.None, 0);
	}
	
	/**
	 * Activates the coin with the given orbit phase and centre; the centre is copied into
	 * spawnPos.
	 */
	public void explode(Vector2 _originPos,float waveAngle,float randomXOffset)
	{
		iExplode = 1;
		this.waveAngle = waveAngle;
		this.randomXOffset = randomXOffset;
		spawnPos.copyFromVector(_originPos);
	}
	
	
}
