/*
 * A how-to-play screen draws one full-screen image, using the gamepad version when a gamepad is
 * active, and returns to the menu on the first dismiss input.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CHelpScreen extends GameScreen {

	Texture2D image,image2;
	MainActivity mainGame;
	public CHelpScreen(MainActivity mainGame)
	{
		this.mainGame=mainGame;
	}
	
	@Override
	public void draw(Color tmpColor) {
		if(image2!=null && GameActivity.isGamePadActive)
			GameActivity.spriteBatch.Draw(image2,Vector2.Zero,tmpColor);
		else
			GameActivity.spriteBatch.Draw(image,Vector2.Zero,tmpColor);
		
		
	}

	@Override
	public void update(float Seconds) {
		InputState inputState =  mainGame.getGamePadInputState(Seconds);
		// It leaves on a gamepad state with both axes at zero, on back, or when a touch is
		// released, meaning there was a touch last frame and none now.
		if( (inputState!=null && inputState.xaxis == 0 && inputState.yaxis== 0) ||
				mainGame.isPressedBack() ||
				(mainGame.currentToucheState.AnyTouch()==false && mainGame.previousToucheState.AnyTouch()==true))
			mainGame.switchGameMode(mainGame.menuScreen);

	}

	@Override
	public void LoadContent(ContentManager Content) {
		image = Content.LoadManagedTexture2D("gfx/howToPlay1");
		// The market value decides which of two gamepad images is loaded into image2.
		if(mainGame.market == MainActivity.EMARKET.EMARKET_AMAZON)
		{
			image2 = Content.LoadManagedTexture2D("gfx/howToPlayFireTV");
		}
		else
		{
			image2 = Content.LoadManagedTexture2D("gfx/howToPlayGoogleTV");
		}

	}

	@Override
	public void startMode() {
		
	}

}
