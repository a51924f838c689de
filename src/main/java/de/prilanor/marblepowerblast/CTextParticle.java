/*
 * Text particle that shows a string in the standard font, centred on its position. It grows from
 * half size and fades at one unit of alpha per second until it is removed.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CTextParticle extends CParticle {
	MainActivity mainGame;
	String text ;
	Vector2 size = new Vector2();
	
	CTextParticle(Vector<CParticle> a,MainActivity Game, String text, float x, float y) {
		super(a, null);
		mainGame = Game;
		
		position.X = x;
		position.Y = y;
		this.text = text;
		size.copyFromVector( mainGame.stdFont.MeasureString(text));
		scale = 0.5f;
		// Putting the origin at half the measured size centres the text on position.
		origin.X = size.X/2;
		origin.Y = size.Y/2;
	}
	
	void update(float gameTime) {
		super.update(gameTime);
		// Growth stops once scale reaches 1, though the last step can take it slightly past 1.
		if (scale < 1)
			scale +=gameTime;
		alpha-=gameTime;
		if (alpha <= 0) {
			alpha = 0;
			isThere = false;
		}
	}
	void draw(Color Color) {
		// The draw colour is rebuilt from the given colour and the current alpha on every frame.
		MiscHelper.getNewColorFromAlpha(Color, drawColor, alpha);
		GameActivity.spriteBatch.DrawString( mainGame.stdFont, text, position,drawColor, 0, origin, scale, SpriteEffects.None,0);
	}
	
}
