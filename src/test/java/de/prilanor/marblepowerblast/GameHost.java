package de.prilanor.marblepowerblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.android.billingclient.api.BillingClient;
import com.prilanor.engine.GameActivity;

import de.prilanor.cgameserviceclientGoogle.CGameServiceClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

/** Test helper: the host that starts MainActivity and drives it by frames, touches and keys. */
class GameHost {
	static final long FRAME_MS = 33;

	final ActivityController<MainActivity> controller;
	final MainActivity game;

	/** A fresh start: the services forget everything. */
	static GameHost start() {
		for (String[] field : new String[][] { { GoogleSignIn.class.getName(), "lastSignedInAccount" },
				{ LeaderboardsClient.class.getName(), "bestScores" },
				{ AchievementsClient.class.getName(), "unlockedAchievements" },
				{ SnapshotsClient.class.getName(), "savedSnapshots" },
				{ SnapshotsClient.class.getName(), "conflictingSnapshots" },
				{ SnapshotsClient.class.getName(), "openSnapshots" },
				{ BillingClient.class.getName(), "ownedPurchases" } }) {
			clearStatic(field[0], field[1]);
		}
		CGameServiceClient.signedIn = false;
		CGameServiceClient.cloudSynced = -1;
		GameActivity.isGamePadActive = false;
		return new GameHost();
	}

	/** Starts the activity again in the same app (files and services stay). */
	GameHost() {
		ShadowChoreographer.setPaused(true);
		// An hour of music that no run reaches: the host's looping music doubles its pending messages at every loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	GameHost restart() {
		controller.pause().stop().destroy();
		return new GameHost();
	}

	private static void clearStatic(String className, String name) {
		try {
			Field field = Class.forName(className).getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(null);
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else {
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	GameHost frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		}
		return this;
	}

	GameHost seconds(float seconds) {
		return frames(Math.round(seconds * 1000 / FRAME_MS));
	}

	/** Runs frames until the main menu shows. */
	GameHost toMenu() {
		for (int i = 0; i < 60 && game.currentGameScreen != game.menuScreen; i++) {
			frames(1);
		}
		return frames(15);
	}

	/** Answers the Play Games sign-in screen as a player who signs in. */
	GameHost signIn() {
		Intent request = shadowOf(game).getNextStartedActivity();
		shadowOf(game).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, "Player"));
		return this;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.Renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x / game.scalefactor, y / game.scalefactor, 0));
	}

	GameHost down(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		return frames(1);
	}

	GameHost move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
		return frames(1);
	}

	GameHost up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	/** A tap at a point in native units within one frame; the game sees its release a frame later. */
	GameHost tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(2);
	}

	/** A key pressed and released within one frame; the game sees its release a frame later. */
	GameHost key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return frames(2);
	}
}
