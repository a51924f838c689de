/*
 * Runs the title screen, which has two views: a main menu of buttons and a horizontally scrolling
 * level chooser. LoadContent builds both button containers from one layout file, loads the
 * textures, wires the gamepad navigation and must run before update or draw. Each update gives
 * input first to the shuffle panel, then to the reward panel, then to whichever view is shown,
 * cross-fading the two by alpha. Dragging, drag momentum and snapping to the active button all
 * move the level chooser and the background together through a clamped X offset. startMode
 * refreshes level scores, stars and locks, picks a background and scrolls to the current level.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;

import java.util.Vector;

public class CMenuScreen extends GameScreen
{
	/**
	 * Root layout loaded in LoadContent; the main menu, level chooser, coin HUD and home button
	 * are looked up by name inside it.
	 */
	CLayoutObj layout;
	CButtonContainer menuButtons;

	CButton	buttonPlay;
	CButton	buttonHelp;
	CButton buttonSound;
	CButton buttonPrivacy;
	CButton buttonHighscore;
	CButton buttonReward;
	CButton buttonThemes;
	CButton buttonFacebook;
	CButton buttonMoreGames;
	CButton buttonAdCoins;
	CButton	buttonShuffle;

	Texture2D buttonShuffleTexture0;
	Texture2D buttonShuffleTexture1;
	Texture2D[] starsTextures;

	/**
	 * Not read or written anywhere here; bShowLevelChooser is the flag that picks the view.
	 */
	boolean blevelChooser = false;
	CLayoutObj menuBackgroundLayout = null;
	CLayoutObj menuLayout = null;
	CLayoutObj menuLevelChooserLayout = null;
	CLayoutObj logoLayout = null;

	Vector<String> menuBackgroundFiles = new Vector<String>();

	CButton[]	  levelButton;
	CButtonContainer	menuLevelChooserButtons;
	boolean		bShowLevelChooser = false;
	Texture2D	hoverTexture;
	Color		tmpColor = new Color();
	/**
	 * Scroll momentum of the level chooser, added to the offset each frame while it decays to
	 * zero.
	 */
	float		delta2 = 0;
	float		newLevelOffset = 0;
	/**
	 * Most negative X offset the level chooser may scroll to; 0 is the other bound.
	 */
	int			minOffset = 0;
	/**
	 * Set once a touch moves more than 4 units in a frame, so that the release is treated as a
	 * fling rather than a click.
	 */
	boolean		drag = false;
	CLayoutObj  hudCoinsLayout = null;
	CLayoutObj  coinsText = null;
	CButton	 buttonHome = null;
	float		delta3;

	MainActivity mainGame;
	CShufflePanel shufflePanel;
	CRewardClass rewardClass;

	public CMenuScreen(MainActivity refGame)
	{
		super(refGame);
		mainGame = refGame;

		refGame.gameScreens.add(this);
	}

	@Override
	public void draw(Color drawColor)
	{
		// Background first, then the menu layout, then the reward and shuffle panels, so the
		// panels are drawn over the menu.
		spriteBatch.Begin();
		if(menuBackgroundLayout != null)
		{

			menuBackgroundLayout.drawAll(drawColor);

		}
		layout.drawAll(drawColor);
		rewardClass.draw(drawColor);
		shufflePanel.draw(drawColor);
		spriteBatch.End();
	}
	void addLayoutOffset( float value )
	{
		float off;
		// The new offset is clamped to [minOffset, 0]. For example, XOffset -100, value -50 and
		// minOffset -120 give -150, which is clamped to -120.
		off = MathHelper.Clamp(menuLevelChooserLayout.XOffset + value, minOffset,0);
		menuLevelChooserLayout.setOffsetIgnoreSpeed(menuLevelChooserLayout,off,0);
		if(menuBackgroundLayout != null)
			menuBackgroundLayout.setOffsetIgnoreSpeed(menuBackgroundLayout,off,0);
	}
	void setLayoutOffset( float value )
	{
		float off;
		// Same as addLayoutOffset, but sets an absolute offset instead of adding to the current
		// one.
		off = MathHelper.Clamp(value, minOffset,0);
		menuLevelChooserLayout.setOffsetIgnoreSpeed(menuLevelChooserLayout,off,0);
		if(menuBackgroundLayout != null)
			menuBackgroundLayout.setOffsetIgnoreSpeed(menuBackgroundLayout,off,0);
	}
	@Override
	public void update(float deltaTime)
	{
		InputState gamePadInputState = mainGame.getGamePadInputState(deltaTime);

		// The home button is hidden while a gamepad is active and shown for touch input.
		if(buttonHome != null)
		{
			if(GameActivity.isGamePadActive)
			{

				buttonHome.setVisibility(false);
			}
			else
				buttonHome.setVisibility(true);
		}


		boolean buttonBackPressedOrGamePadBack = false;
		if(gamePadInputState != null && gamePadInputState.gamepadButton2)
			buttonBackPressedOrGamePadBack = true;

		//Shufflemenu
		if(shufflePanel.bshow)
		{
			// While the shuffle panel is open it takes all input, and the rest of the menu does
			// not update this frame.
			shufflePanel.update( deltaTime, gamePadInputState);
			return;
		}

		//Fade in mainmenu buttons
		CButton returnButton = null;
		if(menuLayout != null && menuLayout.visible)
		{
			// A true result means the reward panel used this frame, so the menu does not handle
			// input.
			if(rewardClass.update(deltaTime,gamePadInputState) == true)
				return;
			
				// Back on the main menu exits the game. On the level chooser, even while the main
				// menu still fades out, the back check further down returns to the main menu instead.
				if(!bShowLevelChooser && (mainGame.isPressedBack() || buttonBackPressedOrGamePadBack))
				mainGame.Exit();

			if(bShowLevelChooser == false)
			{

				// The main menu fades in at 3 alpha per second and fades out at the same rate when
				// the chooser opens. The logo follows the buttons' alpha.
				menuButtons.addButtonAlpha(3 * deltaTime);
				if(logoLayout != null)
					logoLayout.setAlpha(menuButtons.buttonAlpha);
				// Only the main menu view reports a pressed button; it is handled at the end of
				// update.
				returnButton = menuButtons.update(deltaTime,gamePadInputState);
			}
			else
			{
				menuButtons.addButtonAlpha( -3 * deltaTime);
				if(logoLayout != null)
					logoLayout.setAlpha(menuButtons.buttonAlpha);
				if(menuButtons.buttonAlpha <= 0)
				{
					// The main menu layout is hidden only once its fade-out has finished.
					menuLayout.visible = false;
				}
			}
		}
		//buttonAdCoins
		if(buttonAdCoins != null)
		{
			if(!mainGame.isInappBillingAvailable())
				buttonAdCoins.setVisibility(false);
			else
				buttonAdCoins.setVisibility(true);
		}
		// Back always returns to the main menu view. On the main menu this comes after the Exit
		// call above.
		if(mainGame.isPressedBack() || buttonBackPressedOrGamePadBack)
		{
			showMainMenu();
		}

		//Fade in levelChooser buttons
		if(bShowLevelChooser == true)//zeige Levelchooser
		{
			menuLevelChooserButtons.addButtonAlpha(3 * deltaTime);
			//let the remaining drag momentum decay towards zero
			if(delta2 < 0)
			{
				// Momentum decays by 300 per second. For example, delta2 = -150 with deltaTime 0.1
				// becomes -120, and the chooser moves by -120 that frame.
				delta2 += 300 * deltaTime;
				if(delta2 > 0)
					delta2 = 0;
				addLayoutOffset(delta2);
			}
			else if(delta2 > 0)
			{
				delta2 -= 300 * deltaTime;
				if(delta2 < 0)
					delta2 = 0;
				addLayoutOffset(delta2);
			}

			//drag begin
			if(mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
			{
				float MoveX = mainGame.currentToucheState.DeltaPos(0).X;
				delta2 = 0;

				if(Math.abs(MoveX) > 4)
					drag = true;
				addLayoutOffset(MoveX);
			}//drag End
			else if((!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) || gamePadInputState != null)//wenn eben noch 1 Finger oder maus die finger gelöst wurde
			{
				//Wenn es nur ein klick war
				if(drag == false)
				{
					//Testen ob einer der layoutobjekte ein Button ist
					CButton levelChooserButton = menuLevelChooserButtons.update(deltaTime,gamePadInputState);
					if(levelChooserButton != null)
					{
						if(levelChooserButton == buttonHome)
						{
							showMainMenu();
						}
						else if(levelChooserButton == buttonAdCoins)
						{
							mainGame.purchasePanel.showPanel();
						}
						else
						{
							// The container index is the level index only because LoadContent adds
							// the level buttons first, in level order, before the coin and home
							// buttons.
							int levelIndex = menuLevelChooserButtons.buttons.indexOf(levelChooserButton);

							if(levelIndex < mainGame.level.size())
							{
								CLevel l = null;
								try
								{
									// Any exception from elementAt leaves l null, so nothing
									// starts; locked levels are ignored too.
									l = mainGame.level.elementAt(levelIndex);
								}
								catch (Exception e )
								{
								}
								if(l != null && l.locked == false)
								{
									mainGame.setCurrentLevelIndex(levelIndex);
									mainGame.gameLoop.reset(mainGame.currentLevel);
									mainGame.switchGameMode(mainGame.gameLoop);
								}
							}
						}
					}
					else//no button was pressed, make sure the active level button is inside the visible area
					{
						//get the current active button again
						CButton activeButton = menuLevelChooserButtons.getActiveButton();
						if(activeButton != buttonHome && activeButton != buttonAdCoins)
						{
							// The active button is scrolled back into view between the safe-area
							// margins. For example, width 1920, safe X 48 and button width 200
							// give bounds 1672 and 48; a button at left 1800 moves the chooser by
							// -128.
							int minPosition = (int)(mainGame.screenSize.Width - mainGame.tileSafeArea.X - levelButton[0].layout.Width);
							int maxPosition = (int)(mainGame.tileSafeArea.X);
							int left = activeButton.layout.getLeft();
							if(left > minPosition )
								addLayoutOffset(  minPosition - left);
							else if(left < maxPosition )
								addLayoutOffset(  maxPosition - left);
						}
					}
				}
				//If it was not a click keep the map moving
				else
				{
					drag = false;
					// On release after a drag, the last frame's movement becomes the fling
					// momentum, clamped to ±150.
					float MoveX = mainGame.previousToucheState.DeltaPos(0).X;
					delta2 = MathHelper.Clamp(MoveX, -150.0f, 150.0f);
				}
			}
		}
		else //levelchooser menu sllten ausfaden
		{
			if(buttonHighscore != null)
			{
				if(!mainGame.isGameClientActive())
					buttonHighscore.setVisibility(false);
				else
					buttonHighscore.setVisibility(true);

			}
			// While the main menu is shown, the chooser fades out and is hidden once its alpha
			// reaches 0.
			menuLevelChooserButtons.addButtonAlpha(-3 * deltaTime);
			if(menuLevelChooserButtons.buttonAlpha <= 0)
			{
				menuLevelChooserLayout.visible = false;
			}
		}
		//handle main menu buttons
		if(returnButton != null)
		{
			if(returnButton == buttonPlay)
			{
				showLevelChooser();
			}
			else if(returnButton == buttonShuffle)
			{
				// Shuffle only opens once setLevelButtons has given it the unlocked texture.
				if(buttonShuffle.texture.get(0) == buttonShuffleTexture1)
					shufflePanel.show();
			}
			else if(returnButton == buttonHelp)
			{
				mainGame.switchGameMode(mainGame.helpScreen);

			}
			else if(returnButton == buttonMoreGames)
			{
				mainGame.showMoreGames();
			}
			else if(returnButton == buttonReward)
			{
				rewardClass.showPanel();
			}
			else if(returnButton == buttonFacebook)
			{
				mainGame.showFaceBookSite();
			}
			else if(returnButton == buttonHighscore && mainGame.isGameClientActive())
			{
				mainGame.showHigscore();
			}
			else if(buttonPrivacy != null && returnButton == buttonPrivacy)
			{
				mainGame.showLicenseScreen();
			}
			else if(returnButton == buttonAdCoins)
			{
				mainGame.purchasePanel.showPanel();
			}
			else if(returnButton == buttonSound)
			{
				// The sound button cycles through three states: 0 is music and sound, 1 is sound
				// only, 2 is silent. The chosen setting is saved at once.
				switch(returnButton.state)
				{
					case 0://music and sound

						mainGame.noSound = false;
						mainGame.noMusic = false;
						mainGame.playMusic();
						break;
					case 1://no Music, sound
						mainGame.stopMusic();
						mainGame.noSound = false;
						mainGame.noMusic = true;
						break;
					case 2://no Sound, no Music
						mainGame.noSound = true;
						mainGame.noMusic = true;
						break;
				}
				mainGame.saveConfig();
			}
		}
	}
	/**
	 * Returns null outside 0..levels-1, so the neighbour links at the edges of the grid become
	 * null.
	 */
	CButton getLevelButton( int index )
	{
		if(index < mainGame.levels && index >= 0)
			return levelButton[index];
		else
			return null;
	}
	public void setLevelButtons()
	{
		//enable buttonShuffle when Level 10 is unlocked
		if(mainGame.level.get(9).locked == false)
			buttonShuffle.changeTexture(buttonShuffleTexture1);
		else
			buttonShuffle.changeTexture(buttonShuffleTexture0);


		int levelIndex = 0;
		for(CLevel l : mainGame.level)
		{
			CButton Button = getLevelButton( levelIndex);
			if(Button != null && Button.layout != null)
			{
				//left right buttons
				Button.right = getLevelButton(levelIndex + 2);
				Button.left = getLevelButton(levelIndex - 2);
				//top bottom buttons
				if(levelIndex % 2 == 0){
					if(mainGame.isInappBillingAvailable())
						Button.top = buttonAdCoins;
					else
						Button.top = buttonHome;

					Button.bottom = getLevelButton(levelIndex + 1);

				}
				else
				{
					Button.top = getLevelButton(levelIndex - 1);
					Button.bottom = buttonHome;
				}
				//score
				CLayoutObj score = Button.layout.getObjByName("score");
				CLayoutObj star = Button.layout.getObjByName("star");
				CLayoutObj locked = Button.layout.getObjByName("locked");

				if(score != null)
					score.setText(Integer.toString(l.score));

				if(star != null)
					star.setImage(starsTextures[(int)MathHelper.Clamp(l.stars,0 ,3)]);

				//locked
				if(locked != null)
					locked.visible = l.locked;
			}
			levelIndex ++;
		}
	}
	@Override
	public void startMode()
	{
		setLevelButtons();
		loadRandomBackground();
		//activate current level Button
		int showLevelIndex = (int)MathHelper.Clamp(mainGame.getCurrentLevelIndex(), 0 ,menuLevelChooserButtons.buttons.size() -1);

		CButton pressedButton = menuLevelChooserButtons.buttons.elementAt(showLevelIndex);
		if(pressedButton != null && pressedButton.layout != null)
		{

			// Scrolls so that the active button's right edge sits at 1024 when possible. For
			// example, Left 1200 and Width 200 give -376, which is then clamped to [minOffset, 0].
			int offset = (int)MathHelper.Clamp(-( pressedButton.layout.Left + pressedButton.layout.Width - 1024),minOffset,0);
			menuLevelChooserLayout.setXOffsetIgnoreSpeedAll(menuLevelChooserLayout,offset);

			if(menuBackgroundLayout != null )
				menuBackgroundLayout.setXOffsetIgnoreSpeedAll(menuBackgroundLayout,offset);
			menuLevelChooserButtons.setButtonActive(pressedButton);
		}

	}
	void loadRandomBackground()
	{
		// The previous background is disposed before a new one is loaded, so repeated startMode
		// calls do not keep old layouts.
		if(menuBackgroundLayout != null)
			menuBackgroundLayout.disposeAll(menuBackgroundLayout);
		//load random menuBackground
		menuBackgroundLayout = new CLayoutObj(mainGame);
		menuBackgroundLayout.load(menuBackgroundFiles.elementAt(mainGame.randomNext(0,menuBackgroundFiles.size())),0,0,1,1);
	}
	@Override
	public void LoadContent(ContentManager contentManager)
	{
		shufflePanel = new CShufflePanel(mainGame);
		shufflePanel.LoadContent(contentManager);

		layout = new CLayoutObj(mainGame);

		if(mainGame.buttonLicenseNeeded)
			layout.load("mainMenuPrivacy.xml",0,0,1,1);
		else
			layout.load("mainMenu.xml",0,0,1,1);

		menuLayout = layout.getObjByName("mainMenu");
		logoLayout = menuLayout.getObjByName("logo");

		menuBackgroundFiles.add("menuBack1.xml");
		menuBackgroundFiles.add("menuBack2.xml");
		menuBackgroundFiles.add("menuBack3.xml");

		loadRandomBackground();

		menuLevelChooserLayout = layout.getObjByName("levelChooser");
		if(menuLevelChooserLayout != null)
			menuLevelChooserLayout.visible = false;

		hoverTexture = contentManager.LoadManagedTexture2D("gfx/levelThumbHover");
		buttonShuffleTexture0 = contentManager.LoadManagedTexture2D("gfx/gui/buttonShuffle0");
		buttonShuffleTexture1 = contentManager.LoadManagedTexture2D("gfx/gui/buttonShuffle1");
		//load levelChooser buttons
		menuLevelChooserButtons = new CButtonContainer(mainGame);
		// One chooser button per level, looked up in the layout as "Level1", "Level2" and so on; a
		// missing one leaves a null entry.
		levelButton = new CButton[mainGame.levels];
		for(int i = 0; i < mainGame.levels; i++)
		{
			String buttonString = "Level"+Integer.toString(i+1);

			levelButton[i] = menuLevelChooserButtons.addButtonFromLayout(layout,buttonString);
			if(levelButton[i] != null && levelButton[i].layout != null)
			{
				levelButton[i].layout.visible = true;
				levelButton[i].setHoverTexture(hoverTexture);
			}
		}

		// This is the last level button, because coins and home are added later. minOffset =
		// -(right edge - 2048 + 96). For example, a right edge of 3000 gives minOffset -1048.
		CButton lastButton = menuLevelChooserButtons.buttons.lastElement();
		if(lastButton != null && lastButton.layout != null)
		{
			float posX = lastButton.layout.Left + lastButton.layout.XOffset + lastButton.layout.Width;
			float posX2 = posX - 1024 * 2 + 48 * 2;
			minOffset = (int)-(posX2);
		}
		// The chooser starts fully transparent and fades in when shown.
		menuLevelChooserButtons.setButtonAlpha(0);

		//Menu Buttons
		menuButtons = new CButtonContainer(mainGame);
		buttonPlay = menuButtons.addButtonFromLayout(layout,"buttonPlay");
		menuButtons.setButtonActive(buttonPlay);
		buttonShuffle = menuButtons.addButtonFromLayout(layout,"buttonShuffle");
		buttonHelp = menuButtons.addButtonFromLayout(layout, "buttonHelp");
		buttonMoreGames = menuButtons.addButtonFromLayout(layout, "buttonMore");
		if(mainGame.MoreGamesLink == "")
			if(buttonMoreGames != null)
				buttonMoreGames.setVisibility(false);

		buttonFacebook = menuButtons.addButtonFromLayout(layout, "buttonFacebook");
		if(mainGame.isTV )
			if(buttonFacebook != null)
				buttonFacebook.setVisibility(false);
		
		buttonHighscore = menuButtons.addButtonFromLayout(layout, "buttonHighscore");
		buttonThemes = menuButtons.addButtonFromLayout(layout, "buttonTheme0");
		if(buttonThemes != null)
			buttonThemes.addButtonStateFromLayout(layout,"buttonTheme1");

		buttonSound = menuButtons.addButtonFromLayout(layout, "buttonSound0");
		if(buttonSound != null)
		{
			buttonSound.addButtonStateFromLayout(layout,"buttonSound1");
			buttonSound.addButtonStateFromLayout(layout,"buttonSound2");

			// Restores the saved setting to match the three sound states handled in update.
			if(mainGame.noMusic)//music off
			{
				buttonSound.setState(1);//no music

				if(mainGame.noSound)//sound off too
				{
					buttonSound.setState(2);
				}
			}
		}

		buttonPrivacy = menuButtons.addButtonFromLayout(layout, "buttonPrivacy");
		starsTextures = new Texture2D[4];
		starsTextures[0] = contentManager.LoadManagedTexture2D("gfx/gui/stars0");
		starsTextures[1] = contentManager.LoadManagedTexture2D("gfx/gui/stars1");
		starsTextures[2] = contentManager.LoadManagedTexture2D("gfx/gui/stars2");
		starsTextures[3] = contentManager.LoadManagedTexture2D("gfx/gui/stars3");
		hudCoinsLayout = layout.getObjByName("hudCoins");
		
		if(hudCoinsLayout != null)
		{
			coinsText = hudCoinsLayout.getObjByName("coins");
			buttonAdCoins = menuButtons.addButtonFromLayout(hudCoinsLayout, "buttonAdCoins");
			
			if(buttonAdCoins != null)
			{
				// The coin button is added to both containers, so it can be reached in either
				// view.
				buttonAdCoins.ignoreAlpha = true; 
				if(!mainGame.isInappBillingAvailable())
					buttonAdCoins.setVisibility(false);
			}
				
			menuLevelChooserButtons.addButton(buttonAdCoins);	
		}

		buttonHome = menuLevelChooserButtons.addButtonFromLayout(layout,"buttonHome");
		// The home button's neighbours are CButton.lastButton, read at this point in loading.
		buttonHome.top = CButton.lastButton;
		buttonHome.bottom = CButton.lastButton;
		buttonHome.left = buttonAdCoins;
				
		buttonReward = menuButtons.addButtonFromLayout(layout,"buttonReward");

		rewardClass = new CRewardClass(mainGame);
		rewardClass.loadContent(contentManager);
		changeTileSafe();
		updateButtonNavigation();
		onResume();
	}
	public void onResume()
	{
		rewardClass.onResume();
	}

	void updateButtonNavigation()
	{

		// Navigation neighbours for each main-menu button. buttonPlay, buttonShuffle,
		// buttonReward, buttonSound, buttonHelp, buttonHighscore, buttonFacebook, buttonMoreGames
		// and buttonAdCoins must all be non-null. The privacy button is linked in only when the
		// layout has one.
		buttonPlay.setButtonTree(buttonShuffle, buttonShuffle, buttonAdCoins, buttonHelp);
		buttonShuffle.setButtonTree(buttonPlay, buttonPlay, buttonAdCoins, buttonHelp);
		buttonReward.setButtonTree(buttonPrivacy == null ? buttonMoreGames : buttonPrivacy, buttonSound, buttonPlay, buttonAdCoins);
		buttonSound.setButtonTree(buttonReward, buttonHelp, buttonPlay, buttonAdCoins);
		buttonHelp.setButtonTree(buttonSound, buttonHighscore, buttonPlay, buttonAdCoins);
		buttonHighscore.setButtonTree(buttonHelp, buttonFacebook, buttonShuffle, buttonAdCoins);
		buttonFacebook.setButtonTree(buttonHighscore, buttonMoreGames, buttonShuffle, buttonAdCoins);
		buttonMoreGames.setButtonTree(buttonFacebook, buttonPrivacy == null ? buttonReward : buttonPrivacy, buttonShuffle, buttonAdCoins);
		if(buttonPrivacy != null)
			buttonPrivacy.setButtonTree(buttonMoreGames, buttonReward, buttonShuffle, buttonAdCoins);

		buttonAdCoins.setButtonTree(null, null, buttonSound, buttonPlay);
	}

	public void showMainMenu()
	{
		bShowLevelChooser = false;

		menuLayout.visible = true;
		// The coin button's neighbours are switched whenever the view changes, so gamepad
		// navigation stays inside the view shown.
		buttonAdCoins.setButtonTree(null, null, buttonSound, buttonPlay);
	}
	public void showLevelChooser()
	{
		bShowLevelChooser = true;
		// Only the chooser is made visible here; the main menu hides itself in update after fading
		// out.
		menuLevelChooserLayout.visible = true;
		buttonAdCoins.setButtonTree(null, buttonHome, CButton.lastButton, CButton.lastButton);
	}
	public void changeTileSafe()
	{
		if(hudCoinsLayout != null)
			hudCoinsLayout.setOffsetIgnoreSpeed(hudCoinsLayout, 0, mainGame.tileSafeArea.Y);
		if(buttonHome != null)
			buttonHome.layout.setOffsetIgnoreSpeed(buttonHome.layout, 0, mainGame.tileSafeArea.Y);
	}
}
