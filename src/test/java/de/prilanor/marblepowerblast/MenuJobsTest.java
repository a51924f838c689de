/*
 * Drives the app from a cold start to check the main menu: the licence dialog, splash and music,
 * gamepad focus, the level chooser with its scrolling and locks, and the help screen. Each test
 * builds a fresh GameHost and works only through taps, keys and frame steps, then reads the
 * screens' fields. Back behaves differently by context: from the chooser it closes the chooser,
 * and from the menu it finishes the activity.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.prilanor.engine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Jobs 1, 2, 3 and 10 of the main menu, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@Test
	public void startShowsLicenceSplashThenMenuWithMusicAndAsksToSignIn() throws Exception {
		GameHost host = GameHost.start();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence.isShowing());
		// A single frame moves past the licence dialog onto the splash screen.
		host.frames(1);
		assertSame(host.game.splashScreen, host.game.currentGameScreen);
		host.toMenu();
		assertSame(host.game.menuScreen, host.game.currentGameScreen);
		// The music player is a private field of GameActivity, so it is read by reflection.
		Field music = GameActivity.class.getDeclaredField("music");
		music.setAccessible(true);
		assertTrue(((MediaPlayer) music.get(host.game)).isPlaying());
		// The first activity the menu starts is the sign-in request, which shows sign-in is asked
		// for without a tap.
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(host.game).getNextStartedActivity().getAction());
	}

	@Test
	public void gamepadMovesTheGlowingActiveButtonAndBackLeaves() {
		GameHost host = GameHost.start().toMenu();
		CMenuScreen menu = host.game.menuScreen;
		assertTrue(menu.buttonPlay.isActive);
		// A D-pad key is what switches the game into gamepad mode. Right moves focus from Play to
		// Shuffle.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(GameActivity.isGamePadActive);
		assertTrue(menu.buttonShuffle.isActive);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(menu.buttonHelp.isActive);
		// The shared glow alpha must change within one frame, which shows the active button
		// pulses.
		float glow = CButton.buttonAlpha;
		host.frames(1);
		assertNotEquals(glow, CButton.buttonAlpha, 0.001f);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void playOpensTheLevelChooserWhoseButtonsScrollAndStartUnlockedLevels() {
		GameHost host = GameHost.start().toMenu();
		CMenuScreen menu = host.game.menuScreen;
		// The half second lets the chooser fade in fully, so its button alpha is exactly 1.
		host.tap(804, 640).seconds(0.5f);
		assertTrue(menu.bShowLevelChooser);
		assertFalse(menu.menuLayout.visible);
		assertEquals(1, menu.menuLevelChooserButtons.buttonAlpha, 0);
		// two rows: even indices on top
		assertTrue(menu.levelButton[0].layout.Top < menu.levelButton[1].layout.Top);
		assertFalse(menu.levelButton[0].layout.getObjByName("locked").visible);
		assertTrue(menu.levelButton[1].layout.getObjByName("locked").visible);
		// drag left, then a fling, stays within bounds
		host.down(1500, 600).move(1000, 600).move(200, 600).up(200, 600).seconds(1);
		// A long left drag ending in a fling moves the chooser more than 700 to the left, but
		// never past minOffset.
		assertTrue(menu.menuLevelChooserLayout.XOffset < -700);
		assertTrue(menu.menuLevelChooserLayout.XOffset >= menu.minOffset);
		host.down(200, 600).move(1800, 600).move(2000, 600).up(2000, 600).seconds(1);
		// The drag back to the right clamps to exactly 0, not beyond.
		assertEquals(0, menu.menuLevelChooserLayout.XOffset, 0);
		// a locked level does nothing, an unlocked one starts
		host.tap(216, 950);
		assertSame(menu, host.game.currentGameScreen);
		host.tap(216, 530);
		assertSame(host.game.gameLoop, host.game.currentGameScreen);
		// The unlocked button on the top row starts level index 0.
		assertEquals(0, host.game.getCurrentLevelIndex());
	}

	@Test
	public void homeAndBackReturnFromTheChooserAndHelpShowsUntilTouched() {
		GameHost host = GameHost.start().toMenu();
		CMenuScreen menu = host.game.menuScreen;
		// The tap near the top-left corner is the home button, which closes the chooser.
		host.tap(804, 640).seconds(0.5f).tap(140, 90);
		assertFalse(menu.bShowLevelChooser);
		// Back with the chooser open only closes the chooser, unlike back from the menu, which
		// finishes the activity.
		host.tap(804, 640).seconds(0.5f).key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.bShowLevelChooser);
		assertFalse(host.game.isFinishing());
		// The half second lets the chooser finish closing before the help button is tapped.
		host.seconds(0.5f).tap(784, 920);
		assertSame(host.game.helpScreen, host.game.currentGameScreen);
		// Any touch leaves help.
		host.tap(1000, 1000);
		assertSame(menu, host.game.currentGameScreen);
	}
}
