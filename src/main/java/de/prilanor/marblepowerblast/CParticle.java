/*
 * Holds one sprite's alpha, rotation, scale and position, and draws it through the shared sprite
 * batch. Creating a particle adds it to the given list.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CParticle 
{
	boolean isThere = true;
	float   alpha = 1;
	float   rotation = 0;
	float	scale = 1;
	Texture2D texture;
	Vector2  position = new Vector2();
	Vector2  origin = new Vector2();
	Color	 drawColor = new Color();


	CParticle( Vector<CParticle> elementsVector,Texture2D _texture )
	{
		texture = _texture;
		elementsVector.add(this);
	}
	void draw( Color _drawColor )
	{
		// Combines the caller's color with this particle's alpha into drawColor, which is reused
		// on every draw.
		MiscHelper.getNewColorFromAlpha( _drawColor, drawColor, alpha);

		// Drawn around origin, with the particle's rotation and scale, and with no mirroring.
		GameActivity.spriteBatch.Draw(texture,position,null,drawColor,rotation,origin,scale,SpriteEffects.None,0);
	}
	void update( float _deltatime )
	{

	}
}
