/*
 * Drives the whole game through GameHost under Robolectric and checks its live fields for three
 * behaviours. The menu's sound button cycles music and sound off and back on, and the choice
 * survives a restart through config.cfg. On a TV configuration, gamepad and remote keys steer the
 * level chooser and a level. The coin counter climbs toward a new total while a screen change
 * fades.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 11, 19 and 20: the sound setting, gamepad and TV, the coin counter and fades. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInputJobsTest {

	@Test
	public void theSoundButtonCyclesAndTheSettingComesBackAtTheNextStart() throws Exception {
		GameHost host = GameHost.start().toMenu();
		// The button cycles through three states: this tap turns off music only, the next also
		// turns off sound, and after the restart a third tap turns both back on.
		host.tap(544, 920);
		assertTrue(host.game.noMusic);
		assertFalse(host.game.noSound);
		host.tap(544, 920);
		assertTrue(host.game.noSound);
		// Reading the file from disk shows the setting was written out, not only held in memory.
		String config = new String(Files.readAllBytes(Paths.get(host.game.getLoadPath("config.cfg"))));
		assertTrue(config, config.contains("noSound=\"true\" noMusic=\"true\""));
		host = host.restart().toMenu();
		assertTrue(host.game.noSound);
		// State 2 after the restart means the button is rebuilt from the saved setting, not only
		// the flags.
		assertEquals(2, host.game.menuScreen.buttonSound.state);
		host.tap(544, 920);
		assertFalse(host.game.noSound);
		assertFalse(host.game.noMusic);
	}

	@Test
	@Config(qualifiers = "+television")
	public void onATvTheGamepadDrivesTheChooserAndTheLevelWithoutTouchButtons() {
		GameHost host = GameHost.start().toMenu();
		assertTrue(host.game.isTV);
		assertTrue(host.game.tileSafeArea.X > 0);
		assertTrue(host.game.tileSafeArea.Y > 0);
		// Marking the first eight levels completed and recomputing locks and buttons lets the
		// chooser reach button 8, the ninth level.
		for (int i = 0; i < 8; i++) {
			host.game.level.get(i).completed = true;
		}
		host.game.checkLevelLock();
		host.game.updateLevelButtons();
		host.key(KeyEvent.KEYCODE_BUTTON_A).seconds(0.5f);
		CMenuScreen menu = host.game.menuScreen;
		assertTrue(menu.bShowLevelChooser);
		for (int i = 0; i < 4; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT).frames(20);
		}
		assertTrue(menu.levelButton[8].isActive);
		int left = menu.levelButton[8].layout.getLeft();
		// The 240-wide button must sit inside the safe area on both sides of the 2048-wide screen;
		// with a margin of 100, left must fall between 100 and 1708.
		assertTrue(left >= host.game.tileSafeArea.X && left + 240 <= 2048 - host.game.tileSafeArea.X);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
		assertSame(host.game.gameLoop, host.game.currentGameScreen);
		assertEquals(8, host.game.getCurrentLevelIndex());
		CGameLoopScreen loop = host.game.gameLoop;
		assertFalse(loop.buttonPause.visible);
		assertFalse(loop.hudLayout.getObjByName("buttonMaxSpeed").visible);
		// the stick aims
		float angle = loop.startAngleRotation;
		// Full right deflection held for 10 frames, then released with 0, must turn the start
		// angle by more than 0.2.
		host.game.dispatchGenericMotionEvent(stick(1));
		host.frames(10);
		host.game.dispatchGenericMotionEvent(stick(0));
		assertTrue(loop.startAngleRotation > angle + 0.2f);
		// a remote's play key counts as a button: it opens the special items
		host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(loop.bshowSpecialPanel);
	}

	/**
	 * Builds a single-pointer ACTION_MOVE from a joystick source with only AXIS_X set, so every
	 * other axis reads 0.
	 */
	static MotionEvent stick(float x) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void theCoinCounterCountsUpInStepsAndScreensFade() {
		GameHost host = GameHost.start().toMenu();
		// Two frames after the jump the shown value must be partway and its text in step; 1.5
		// seconds later it must have reached the total.
		host.game.coins += 2350;
		host.frames(2);
		assertTrue(host.game.coinsInt > 0 && host.game.coinsInt < 2350);
		assertEquals(Integer.toString(host.game.coinsInt), host.game.coinsString);
		host.seconds(1.5f);
		assertEquals(2350, host.game.coinsInt);
		host.tap(784, 920);
		assertSame(host.game.menuScreen, host.game.lastGameScreen);
		// Right after leaving the menu the fade is still mostly opaque, and half a second clears
		// it fully.
		assertTrue(host.game.defaultSceneColorFadeOut.a > 0.5f);
		host.seconds(0.5f);
		assertEquals(0, host.game.defaultSceneColorFadeOut.a, 0);
	}
}
