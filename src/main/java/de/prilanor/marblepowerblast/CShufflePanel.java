/*
 * Runs a timed shuffle screen that reveals four random picks one after another. The player can
 * then replay the shuffle, leave, or start a level built from the picks. show starts the sequence,
 * and update, called each frame, lowers shuffleTimer and calls calcColors, calcWaves, calcLenght
 * and calcLevel as it passes their thresholds. Each of those picks its seed once, bursts stars
 * into particles and plays a sound. draw renders the layout, a seed texture over each revealed
 * box, and the particles. LoadContent must run first, because reset, draw and update use the
 * layout objects and buttons it creates.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Iterator;
import java.util.Vector;

public class CShufflePanel {
	CLayoutObj mainLayout;
	/**
	 * Only draw tests this flag, so update keeps running while it is false; the back input and the
	 * menu button clear it.
	 */
	boolean bshow = false;
	MainActivity mainGame;
	public CShufflePanel(MainActivity Game) {
		mainGame = Game;
	}
	/**
	 * Returns the shuffle to its start: seeds at zero, every part unrevealed, buttons and
	 * thumbnail hidden, particles cleared. The timer is set to 3, the first reveal threshold, so a
	 * replay reveals colors on the next update.
	 */
	void reset() {
		colorPartSeed = 0;
		wavePartSeed = 0;
		lenghtPartSeed = 0;
		levelPartSeed = 0;
		
		shuffleTimer = 3;
		
		colorPartDone = false;
		wavePartDone= false;
		lengthPartDone = false;
		levelPartDone = false;
		
		buttonMenu.visible = false;
		buttonPlay.visible = false;
		buttonReplay.visible = false;
		
		particles.clear();
		thumb.visible = false;
	}
	
	void show( ) {
		bshow = true;
		reset();
		// Adds a one-second pause before the first reveal: the timer starts at 4, and colors
		// appear once it falls to 3.
		shuffleTimer +=1;
		
		menuButtons.setButtonActive(buttonPlay);
	}
	
	void draw(Color color) {
		if (! bshow)
			return;
		mainLayout.drawAll(color);
		// A revealed part draws its chosen seed texture at the top-left of its layout box; the
		// level part shows through the thumb image instead.
		if (colorPartDone) {
			tmpVector.X = colors.getLeft();
			tmpVector.Y = colors.getTop();
			GameActivity.spriteBatch.Draw(seedTextures[colorPartSeed], tmpVector, color);
		}
		if (wavePartDone) {
			tmpVector.X = waves.getLeft();
			tmpVector.Y = waves.getTop();
			GameActivity.spriteBatch.Draw(seedTextures[wavePartSeed], tmpVector, color);
		}
		if (lengthPartDone) {
			tmpVector.X = length.getLeft();
			tmpVector.Y = length.getTop();
			GameActivity.spriteBatch.Draw(seedTextures[lenghtPartSeed], tmpVector, color);
		}
		
		for (CParticle part :particles)
			part.draw(color);
		
	}
	CButtonContainer menuButtons;
	
	void update(float delta, InputState state) {
		for (Iterator<CParticle> it = particles.iterator(); it.hasNext(); ) {
		        CParticle part = it.next();
		        part.update(delta);
		        if (! part.isThere)
		        	it.remove();
		    }
		
		
		// Thresholds are seconds left: colors at 3, waves at 2.5, length at 2, level at 1. The
		// done flags make each calc run once, even though its test stays true on later frames.
		// While the timer runs, the early return ignores button and back input.
		if (shuffleTimer > 0) {
			if (shuffleTimer <= 3) 
				calcColors();
			if (shuffleTimer <= 2.5) 
				calcWaves();
			if (shuffleTimer <= 2 )
				calcLenght();
			if (shuffleTimer <= 1)
				calcLevel();
			
			shuffleTimer -= delta;
			// The buttons appear only on the frame the countdown crosses zero.
			if (shuffleTimer <= 0) {
				buttonMenu.visible = true;
				buttonPlay.visible = true;
				buttonReplay.visible = true;
			}
			return;
		}
		if (mainGame.isPressedBack() || (state != null && state.gamepadButton2))
			bshow = false;
		
		CButton result = menuButtons.update(delta, state);
		if (result == buttonReplay) {
			reset();
			
		} else if (result == buttonMenu) {
			bshow = false;
		} else if (result == buttonPlay) {
			// colorPartSeed picks the pair passed to createLevelFrom: 0 keeps 3 and 3, 1 gives 3
			// and 4, 2 gives 3 and 5, 3 gives 4 and 5, 4 gives 4 and 6. The wave seed is passed
			// plus one, and the length seed as 12 times (seed plus one), so length seed 2 gives
			// 36.
			int vx  = 3;
			int vy =3;
			switch (colorPartSeed) {
			case 1: vx =3;vy=4;break;
			case 2: vx =3;vy=5;break;
			case 3: vx =4;vy=5;break;
			case 4: vx =4;vy=6;break;
			}
			mainGame.randomLevel.createLevelFrom(mainGame.level.elementAt(levelPartSeed),vx,vy, wavePartSeed+1,  12 *(lenghtPartSeed+1));
			// The built level becomes current, and the game loop is reset with it before the mode
			// switch.
			mainGame.currentLevel = mainGame.randomLevel;
			mainGame.gameLoop.reset(mainGame.randomLevel);
			mainGame.switchGameMode(mainGame.gameLoop);
		}
	}
	
	CButton buttonReplay;
	CButton buttonMenu;
	CButton buttonPlay;
	CLayoutObj colors;
	CLayoutObj waves;
	CLayoutObj length;
	CLayoutObj thumb;
	
	float shuffleTimer = 0.0f;
	Texture2D[] seedTextures;
	boolean colorPartDone = false;
	boolean wavePartDone = false;
	boolean lengthPartDone = false;
	boolean levelPartDone = false;
	/**
	 * Stars from the reveal bursts live here; update advances them and removes each one once its
	 * isThere is false.
	 */
	Vector<CParticle> particles = new Vector<CParticle>();
	private void calcLevel() {
		if (levelPartDone)
			return;
		levelPartDone = true;
		tmpVector.X = thumb.getLeft() + thumb.Width/2;
		tmpVector.Y = thumb.getTop() + thumb.Height/2;
		// Eight stars at multiples of a quarter pi cover a full circle around the thumbnail's
		// centre.
		float direction = (float) (1 * Math.PI/4);
		float speed = 200;
		for (int i = 0; i < 8; i++) {
			new CStar(particles, mainGame, tmpVector.X,tmpVector.Y, mainGame.gameLoop.coinDot, direction*i, speed, false);
		}
		// count the unlocked levels at the start of the list
		Iterator<CLevel> levelIt = mainGame.level.iterator();
		int level = 0;
		// The loop stops at the first locked level, so any unlocked level that comes after a
		// locked one can never be chosen.
		while (levelIt.hasNext() && !levelIt.next().locked)
			level++;
		levelPartSeed = mainGame.randomNext(0, level);
		// The file name uses the one-based index padded to three digits, so seed 4 loads
		// gfx/levelThumbs/level005.
		thumb.setImage(mainGame.Content.LoadManagedTexture2D("gfx/levelThumbs/level" + String.format("%03d", levelPartSeed+1)));
		thumb.visible = true;
		
		mainGame.gameOverPanel.starSnd.play();
		
	}
	private void calcLenght() {
		if (lengthPartDone)
			return;
		lengthPartDone = true;
		// The burst is centred using the size of the fifth seed texture, whichever seed ends up
		// drawn.
		tmpVector.X = length.getLeft() + seedTextures[4].Width/2;
		tmpVector.Y = length.getTop() + seedTextures[4].Height/2;
		float direction = (float) (1 * Math.PI/4);
		float speed = 200;
		for (int i = 0; i < 8; i++) {
			new CStar(particles, mainGame, tmpVector.X,tmpVector.Y, mainGame.gameLoop.coinDot, direction*i, speed, false);
		}
		int seeds = 5; 
		lenghtPartSeed = mainGame.randomNext(0, seeds);
		
		mainGame.gameOverPanel.starSnd.play();
		
	}
	private void calcWaves() {
		if (wavePartDone)
			return;
		wavePartDone = true;
		tmpVector.X = waves.getLeft() + seedTextures[4].Width/2;
		tmpVector.Y = waves.getTop() + seedTextures[4].Height/2;
		float direction = (float) (1 * Math.PI/4);
		float speed = 200;
		for (int i = 0; i < 8; i++) {
			new CStar(particles, mainGame, tmpVector.X,tmpVector.Y, mainGame.gameLoop.coinDot, direction*i, speed, false);
		}
		int seeds = 5; 
		wavePartSeed = mainGame.randomNext(0, seeds);
    		
		mainGame.gameOverPanel.starSnd.play();
		
	}
	/**
	 * Scratch vector shared by draw and every calc method; each of them overwrites both
	 * coordinates before use.
	 */
	Vector2 tmpVector = new Vector2();
	private void calcColors() {
		if (colorPartDone)
			return;
		colorPartDone = true;
		tmpVector.X = colors.getLeft() + seedTextures[4].Width/2;
		tmpVector.Y = colors.getTop() + seedTextures[4].Height/2;
		float direction = (float) (1 * Math.PI/4);
		float speed = 200;
		for (int i = 0; i < 8; i++) {
			new CStar(particles, mainGame, tmpVector.X,tmpVector.Y, mainGame.gameLoop.coinDot, direction*i, speed, false);
		}
		
		int seeds = 5; 
		// draw indexes the five seedTextures with this value, and the play branch maps it to a
		// size pair, so it must stay between 0 and 4.
		colorPartSeed = mainGame.randomNext(0, seeds);
    		
		mainGame.gameOverPanel.starSnd.play();
		
	}

	void LoadContent(ContentManager manager) {
		seedTextures = new Texture2D[5];
		seedTextures[0] = manager.LoadManagedTexture2D("gfx/gui/seed1");
		seedTextures[1] = manager.LoadManagedTexture2D("gfx/gui/seed2");
		seedTextures[2] = manager.LoadManagedTexture2D("gfx/gui/seed3");
		seedTextures[3] = manager.LoadManagedTexture2D("gfx/gui/seed4");
		seedTextures[4] = manager.LoadManagedTexture2D("gfx/gui/seed5");
		
		
		mainLayout = new CLayoutObj(mainGame);
		mainLayout.load("shuffle.xml", 0, 0, 1, 1);
		
		colors = mainLayout.getObjByName("colors");
		waves= mainLayout.getObjByName("waves");
		length= mainLayout.getObjByName("length");
		thumb = mainLayout.getObjByName("thumb");
		
		menuButtons = new CButtonContainer(mainGame);
		buttonMenu = menuButtons.addButtonFromLayout(mainLayout, "buttonMenu");
		buttonPlay = menuButtons.addButtonFromLayout(mainLayout, "buttonPlay");
		buttonReplay = menuButtons.addButtonFromLayout(mainLayout, "buttonReplay");
		// For each button, the first two tree entries name the other two buttons, linking the
		// three into a ring.
		buttonMenu.setButtonTree(buttonReplay, buttonPlay, null, null);
		buttonPlay.setButtonTree(buttonMenu,buttonReplay, null, null);
		buttonReplay.setButtonTree(buttonPlay,buttonMenu, null, null);
	}
	int colorPartSeed = 0;
	int wavePartSeed = 0;
	int lenghtPartSeed = 0;
	int levelPartSeed = 0;
	
}
