package de.prilanor.marblepowerblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game in its host (Android, here Robolectric) as a launcher would, runs its frames
 * for -Dseconds, taps -Dtaps ("x,y@t;..." in the game's 2048x1536 units, at t seconds), saves
 * the screen to -Dpng and prints which screen shows. It does the host's part only: it answers
 * the Play Games sign-in screen with an account and tells the host about the music. Not part of
 * the test run: mvn test -Dtest=StartGame -Dseconds=4 -Dtaps=804,640@2.5
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	static final long FRAME_MS = 33;

	@Test
	public void start() throws Exception {
		float seconds = Float.parseFloat(System.getProperty("seconds", "3"));
		String taps = System.getProperty("taps", "");
		File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();

		ShadowChoreographer.setPaused(true);
		// An hour of music that no run reaches: the host's looping music doubles its pending messages at every loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] tapList = taps.isEmpty() ? new String[0] : taps.split(";");
		int nextTap = 0;
		for (long time = 0; time < seconds * 1000; time += FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			answerStartedActivities(game);
			if (nextTap < tapList.length && time >= Float.parseFloat(tapList[nextTap].split("@")[1]) * 1000) {
				String[] xy = tapList[nextTap++].split("@")[0].split(",");
				tap(game, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			}
		}
		View view = game.Renderer;
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + describe(game));
		System.out.println("saved: " + png);
	}

	/** The host answers the Play Games sign-in screen as a player who signs in; it reports other pages. */
	static void answerStartedActivities(MainActivity game) {
		Intent started;
		while ((started = shadowOf(game).getNextStartedActivity()) != null) {
			if (GoogleSignInClient.ACTION_SIGN_IN.equals(started.getAction())) {
				System.out.println("host: signs in to Play Games as Player");
				shadowOf(game).receiveResult(started, Activity.RESULT_OK,
						new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, "Player"));
			} else {
				System.out.println("host: opens " + started);
			}
		}
	}

	/** A touch down and up at a point in the game's native units. */
	static void tap(MainActivity game, float x, float y) {
		View view = game.Renderer;
		float scale = game.scalefactor;
		float screenX = (x - (2048 - view.getWidth() * scale) / 2) / scale;
		float screenY = (y - (1536 - view.getHeight() * scale) / 2) / scale;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, screenX, screenY, 0));
		System.out.println("tap: " + x + "," + y);
	}

	static String describe(MainActivity game) {
		String screen = game.currentGameScreen == null ? "none" : game.currentGameScreen.getClass().getSimpleName();
		if (game.currentGameScreen == game.menuScreen) {
			screen += game.menuScreen.bShowLevelChooser ? " (level chooser)" : " (main menu)";
			screen += game.menuScreen.shufflePanel.bshow ? " (shuffle panel)" : "";
			screen += game.menuScreen.rewardClass.bRewardPanelActive ? " (reward panel)" : "";
		} else if (game.currentGameScreen == game.gameLoop) {
			screen += game.currentLevel == game.randomLevel ? " (random level)" : " (level " + (game.currentLevel.index + 1) + ")";
			screen += game.gameLoop.pause ? " (paused)" : "";
			screen += game.gameLoop.bGameOver ? " (level end)" : "";
			screen += game.gameLoop.bshowSpecialPanel ? " (special items)" : "";
		}
		screen += game.purchasePanel != null && game.purchasePanel.bshow ? " (coin shop)" : "";
		Dialog dialog = ShadowDialog.getLatestDialog();
		return screen + (dialog != null && dialog.isShowing() ? ", a dialog shows" : "");
	}
}
