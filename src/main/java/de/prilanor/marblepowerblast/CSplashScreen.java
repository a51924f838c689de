/*
 * Shows a background image while triggering the game's data load. The screen adds itself to the
 * game's screen list when constructed. Once 0.1 seconds of update time have built up, each update
 * calls loadGameData until allLoaded is set.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen extends GameScreen {
	MainActivity mainGame;
	Texture2D backGround;
	
	public CSplashScreen(MainActivity Game) {
		super(Game);
		mainGame = Game;
		
		mainGame.gameScreens.add(this);
		
	}
	@Override
	public void draw(Color color) {
		spriteBatch.Begin();
		spriteBatch.Draw(backGround, Vector2.Zero, color);
		
		spriteBatch.End();
	}
	
	float loadGameData =0;

	
	@Override
	public void update(float gameTime) {
		loadGameData +=gameTime;
		
		if (loadGameData >= 0.1f) {
			if (! mainGame.allLoaded) {
				mainGame.loadGameData();
				
			}
		}
		
	}

	@Override
	public void LoadContent(ContentManager Content) {
		backGround = Content.LoadTexture2D("gfx/splashScreen");
		
	}

}
