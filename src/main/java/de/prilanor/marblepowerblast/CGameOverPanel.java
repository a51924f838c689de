/*
 * Shows the end-of-level panel: showGameOverPanel fills in score, highscore and coins, picks which
 * buttons and header image to show, saves the game and then arms a timed star reveal. While
 * bGameoverPanel is set, update reveals one star per starTimer seconds, handles back input and
 * sends the pressed button to restart, advance, shuffle or return to the menu, and
 * drawGameOverPanel draws the layout. LoadContent must run first, because it builds the layout,
 * the button container and the textures that the other methods swap in.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CGameOverPanel {

	CLayoutObj levelEndLayout;
	CButtonContainer levelEndMenu;
	CLayoutObj coins,score,highscore,textGameOver;
	boolean levelLose = false;
	/**
	 * Counts down the seconds until the next star is revealed. It is reset to starTimer on show
	 * and after each reveal.
	 */
	float nextStarTimer;
	CButton buttonMenu,buttonPlay,buttonReplay;
	Texture2D buttonReplayTexture =null;
	/**
	 * Holds the play button's image from the layout, so showGameOverPanel can put it back after
	 * the replay or shuffle image has been swapped in.
	 */
	Texture2D buttonPlayTexture =null;
	Texture2D buttonShuffleTexture=null;
	Texture2D textGameOver0,textGameOver1;
	Vector2 tmpVector = new Vector2();
	
	/**
	 * stars is the target set by showGameOverPanel and currentStars is the number already
	 * revealed; update reveals stars until the two match.
	 */
	int stars,currentStars = 0;
	CLayoutObj star1,star2,star3;
	final float starTimer = 1.0f;
	/**
	 * Set when the current level index is at or past the last level. After a win it hides the play
	 * button and makes its handler ignore presses.
	 */
	boolean lastLevel = false;
	CSound starSnd;
	MainActivity mainGame;
	SpriteBatch spriteBatch;
	Color tmpColor;
	/**
	 * Gates update and drawGameOverPanel. showGameOverPanel sets it and each action that leaves
	 * the panel clears it.
	 */
	boolean bGameoverPanel = false;
	public CGameOverPanel(MainActivity mainGame)
	{
		this.mainGame = mainGame;
		this.spriteBatch = GameActivity.spriteBatch;
	}
	
	void update(float Seconds,InputState inputState)
	{
		if(!bGameoverPanel) return;
		
		// The gamepad's second button counts the same as the back key.
		boolean bBack = false;
		if(inputState!= null && inputState.gamepadButton2) bBack = true;
		
		if(currentStars < stars)
		{
			
		
			//Logic
			nextStarTimer -= Seconds;
			// The timer is reset to starTimer instead of carrying over the overshoot. With stars =
			// 3 the reveals land at about 1, 2 and 3 seconds after showing, each up to a frame
			// late.
			if(nextStarTimer <=0)
			{
				nextStarTimer = starTimer;
				performeNextStar();
			}
		}
		
		///check events
		if(mainGame.isPressedBack()||bBack)
		{
			bGameoverPanel=false;
			mainGame.menuScreen.showLevelChooser();
			mainGame.switchGameMode(mainGame.menuScreen);
		}
		CButton pressedButton = levelEndMenu.update(Seconds,inputState);
		if(pressedButton!=null)
		{
			if(pressedButton ==buttonMenu)
			{
				performeButtonMenu();
			}
			else if(pressedButton == buttonPlay)
			{
				performeStartPanelButtonPlay();
			}
			else if(pressedButton == buttonReplay)
			{
				performeReplayPanelButtonPlay();
				
			}
		}
	}
	private void performeReplayPanelButtonPlay() {
		// A lost regular level hides this button, so a press is ignored there. Otherwise the
		// current level is reset and play resumes.
		if(mainGame.currentLevel != mainGame.randomLevel && levelLose==true)
			return;
		bGameoverPanel = false;
		mainGame.gameLoop.reset(mainGame.currentLevel);
		mainGame.switchGameMode(mainGame.gameLoop);	
		
	}
	private void performeStartPanelButtonPlay() {
		if(lastLevel && levelLose==false) return;
		// The play button has three roles, matching its texture: on the random level it opens the
		// shuffle panel, after a win it advances the level index, and after a loss it restarts the
		// same level.
		if(mainGame.currentLevel == mainGame.randomLevel)
		{
			mainGame.switchGameMode(mainGame.menuScreen);
			bGameoverPanel = false;
			mainGame.menuScreen.shufflePanel.show();
		}
		else if(levelLose==false)
		{
			mainGame.addCurrentLevelIndex();
			mainGame.gameLoop.reset(mainGame.currentLevel);
			mainGame.switchGameMode(mainGame.gameLoop);
			bGameoverPanel = false;
			
		}
		else
		{
			bGameoverPanel = false;
			mainGame.gameLoop.reset(mainGame.currentLevel);
			mainGame.switchGameMode(mainGame.gameLoop);
		}
		
		
		
		
		
	}
	private void performeButtonMenu() {
		bGameoverPanel=false;
		// The level chooser opens only for regular levels. The shuffle panel is hidden in both
		// cases.
		if(mainGame.currentLevel != mainGame.randomLevel)
			mainGame.menuScreen.showLevelChooser();
		mainGame.switchGameMode(mainGame.menuScreen);
		mainGame.menuScreen.shufflePanel.bshow=false;
	}
	private void performeNextStar() {
		currentStars++;
		starSnd.play();
		CLayoutObj star = null;
		// currentStars picks star1 to star3. A count above 3 finds no star, so only the sound
		// plays.
		switch(currentStars)
		{
		case 1 :star = star1;break;
		case 2 :star = star2;break;
		case 3 :star = star3;break;
		}
		if(star!=null && star.image!=null)
		{
			star.visible = true;
			// The burst centre is the centre of the star image: layout offset plus position plus
			// half the image size.
			tmpVector.X = star.XOffset+star.Left+star.image.halfWidth;
			tmpVector.Y = star.YOffset+star.Top+star.image.halfHeight;
			// Eight particles at multiples of PI/4 radians (0, 45 ... 315 degrees) spread evenly
			// around the star.
			for ( int i = 0; i < 8; i++ )
			{
				new CStar(mainGame.gameLoop.mostFrontParticles, mainGame, tmpVector.X, tmpVector.Y, mainGame.gameLoop.coinDot, (float)Math.PI / 4.0f * i, 200, false);
			}
		}
		
		
	}
	void showGameOverPanel(boolean levelLose,int earnedCoins,int stars,int score,int highscore)
	{
		levelEndMenu.setButtonActive(buttonPlay);
		bGameoverPanel=true;
		boolean bInitBuyDialog = false;
		// The buy dialog is considered only from level index 3 on. Whether it was set up decides,
		// at the end, whether the full-screen ad is shown.
		if(mainGame.bShowBuyDialog==true && mainGame.getCurrentLevelIndex()>=3)
		{
			bInitBuyDialog = mainGame.initBuyDialog();
		}
		// With levels = 20, index 19 or higher counts as the last level.
		if(mainGame.getCurrentLevelIndex() >= mainGame.levels-1)
			lastLevel = true;
		else lastLevel = false;
		
		nextStarTimer = starTimer;
		this.levelLose  = levelLose;
		currentStars =0;
		this.stars = stars;
		if(this.highscore!=null) this.highscore.setText(Integer.toString(highscore));
		if(this.score!=null) this.score.setText(Integer.toString(score));
		
		if(coins!=null) coins.setText(Integer.toString(earnedCoins));
		
				
		// On the random level both buttons show and play wears the shuffle image. On a regular
		// loss replay is hidden and play wears the replay image. On a regular win replay shows and
		// play wears its own image, or is hidden on the last level.
		if(mainGame.currentLevel == mainGame.randomLevel)
		{
			buttonReplay.setVisibility(true);
			buttonPlay.setVisibility(true);
			buttonPlay.changeTexture(buttonShuffleTexture);
			if(textGameOver!=null)
			{
				if(levelLose)
				{
					textGameOver.setImage(textGameOver0);
				}
				else
					textGameOver.setImage(textGameOver1);
			}
		}
		else
		{
			if(levelLose)
			{
				buttonReplay.setVisibility(false);
				buttonPlay.setVisibility(true);
				buttonPlay.changeTexture(buttonReplayTexture);
				if(textGameOver!=null)
					textGameOver.setImage(textGameOver0);
			}
			else
			{
				buttonReplay.setVisibility(true);
				if(lastLevel==true) buttonPlay.setVisibility(false);
				else 
				{
					buttonPlay.setVisibility(true);
					buttonPlay.changeTexture(buttonPlayTexture);
				}
				if(textGameOver!=null)
					textGameOver.setImage(textGameOver1);
			}
		}
		// All stars start hidden; performeNextStar makes them visible one by one.
		if(star1!=null) star1.visible=false;
		if(star2!=null) star2.visible=false;
		if(star3!=null) star3.visible=false;
		
		// The stored total grows by gameLoop.currentCoins, while earnedCoins only sets the
		// displayed text. Coins are added before saving, so the saved state includes them.
		mainGame.coins += mainGame.gameLoop.currentCoins;
		
		mainGame.saveGameState(true);
		
		// The full-screen ad is skipped whenever a buy dialog was set up for this panel.
		if(bInitBuyDialog==false)
			mainGame.showFullScreenAd();
		
	}
	void drawGameOverPanel(Color tmpColor)
	{
		if(!bGameoverPanel) return;
		levelEndLayout.drawAll(tmpColor);
		
		
	}
	public void LoadContent(ContentManager Content) {
		levelEndLayout = new CLayoutObj(mainGame);
		levelEndLayout.load("levelEnd.xml", 0, 0, 1, 1);
		levelEndMenu = new CButtonContainer(mainGame);
		buttonMenu = levelEndMenu.addButtonFromLayout(levelEndLayout, "buttonMenu");
		buttonPlay = levelEndMenu.addButtonFromLayout(levelEndLayout, "buttonPlay");
		// Captured before any changeTexture call, so the original play image can be restored after
		// a win.
		if(buttonPlay!=null) buttonPlayTexture = buttonPlay.layout.image;
		buttonShuffleTexture = Content.LoadManagedTexture2D("gfx/gui/buttonShuffleSmall");
		buttonReplay = levelEndMenu.addButtonFromLayout(levelEndLayout, "buttonReplay");
		
		// Each button is linked to the other two, so the three form a closed ring.
		buttonMenu.setButtonTree(buttonReplay,buttonPlay,null,null);
		buttonPlay.setButtonTree(buttonMenu,buttonReplay,null,null);
		buttonReplay.setButtonTree(buttonPlay,buttonMenu,null,null);
		starSnd = new CSound(mainGame,"snd/star");
		
		tmpColor = new Color();
		
		buttonReplayTexture = Content.LoadManagedTexture2D("gfx/gui/buttonReplay");
		
		textGameOver0 = Content.LoadManagedTexture2D("gfx/gui/textGameOver0");
		textGameOver1 = Content.LoadManagedTexture2D("gfx/gui/textGameOver1");
		
		// These named layout objects may be absent. The null checks in showGameOverPanel and
		// performeNextStar allow for that.
		star1 = levelEndLayout.getObjByName("star1");
		star2 = levelEndLayout.getObjByName("star2");
		star3 = levelEndLayout.getObjByName("star3");
		score = levelEndLayout.getObjByName("score");
		highscore= levelEndLayout.getObjByName("highscore");
		coins = levelEndLayout.getObjByName("coins");
		textGameOver = levelEndLayout.getObjByName("textGameOver");
		
	}
	
	
}
