/*
 * Drives level 1 through a test host and checks what one level does: winning with stars, unlocking
 * and saving, swapping and firing the launcher, losing lives, coin items, pausing and
 * fast-forward. playLevelOne and oneColourWave are shared setup helpers; PanelJobsTest and
 * ServiceJobsTest call them too. oneColourWave replaces the running level's waves and restarts the
 * loop, so each test controls exactly which marbles it meets.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 4 to 8: playing a level, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LevelJobsTest {

	/** Starts level 1 from the level chooser. */
	static GameHost playLevelOne(GameHost host) {
		// The first tap opens the level chooser, the same tap MenuJobsTest checks. The half second
		// lets its transition finish. The second tap starts the level at index 0.
		return host.toMenu().tap(804, 640).seconds(0.5f).tap(216, 530);
	}

	/** Gives the current level a first wave of marbles in one colour, then the other waves, and starts it again. */
	static CLevel oneColourWave(GameHost host, int marbles, CLevel.CWave... otherWaves) {
		CLevel level = host.game.currentLevel;
		// The waves are swapped out in place on the current level object, so the caller's CLevel
		// and the loop share the change.
		level.waves.clear();
		level.waves.add(level.new CWave(marbles, marbles, 1, 10));
		level.waves.addAll(java.util.Arrays.asList(otherWaves));
		// The loop is reset only after the waves are edited, so it restarts on the new list. The
		// second of play lets the first marbles roll in before any shot.
		host.game.gameLoop.reset(level);
		host.seconds(1);
		return level;
	}

	@Test
	public void shootingTheLastMarblesWinsWithStarsUnlocksSavesAndSendsTheStars() throws Exception {
		GameHost host = GameHost.start().toMenu().signIn();
		playLevelOne(host);
		CGameLoopScreen loop = host.game.gameLoop;
		CLevel level = oneColourWave(host, 4);
		// The marble just ahead of the chain's first element is the target. With every marble one
		// colour, the shot completes a match.
		CMarble target = loop.lastMarble.firstElement().frontMarble;
		host.tap(target.pos.X, target.pos.Y).seconds(2);
		assertEquals(1, loop.shotsPerformed);
		// The expected 150 is 10+20+30+40+50, the same score the save file must record below.
		assertEquals(10 + 20 + 30 + 40 + 50, loop.score);
		assertTrue(loop.bGameOver);
		assertEquals(3, level.stars);
		assertTrue(level.completed);
		assertFalse(host.game.level.get(1).locked);
		// The test reads the save file from disk after the win, showing the result was written
		// without a further call.
		String save = new String(Files.readAllBytes(Paths.get(host.game.getSavePath("svs.xml"))));
		assertTrue(save, save.contains("stars=\"3\" score=\"150\" needToComplete=\"1\" completed=\"true\""));
		host.game.showHigscore();
		Intent leaderboard = shadowOf(host.game).getNextStartedActivity();
		// The leaderboard gets 3, the total stars of the one won level, not the points score.
		assertEquals(3, leaderboard.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
	}

	@Test
	public void aTapOnTheLauncherSwapsAndAShotJoinsTheChain() {
		GameHost host = playLevelOne(GameHost.start()).seconds(2);
		CGameLoopScreen loop = host.game.gameLoop;
		CMarble shot = loop.shotMarble;
		CMarble next = loop.nextShotMarble;
		host.tap(loop.currentLevel.playerPos.X, loop.currentLevel.playerPos.Y);
		// A tap on the launcher swaps the loaded and the next marble, so each now holds the
		// other's object.
		assertSame(next, loop.shotMarble);
		assertSame(shot, loop.nextShotMarble);
		CMarble target = loop.lastMarble.firstElement().frontMarble;
		host.tap(target.pos.X, target.pos.Y).seconds(1);
		assertEquals(1, loop.shotsPerformed);
		// The fired marble either linked to a neighbour in the chain or is no longer there, so
		// either way it left the launcher.
		assertTrue(next.frontMarble != null || next.backMarble != null || !next.isThere);
		// After the shot, the old loaded marble is loaded again.
		assertSame(shot, loop.shotMarble);
	}

	@Test
	public void aTapOnTheLauncherWhileAShotFliesKeepsTheShot() {
		GameHost host = playLevelOne(GameHost.start()).seconds(2);
		CGameLoopScreen loop = host.game.gameLoop;
		// This tap is away from the launcher, so it fires.
		host.tap(1800, 300);
		CMarble flying = loop.shotMarble;
		host.tap(loop.currentLevel.playerPos.X, loop.currentLevel.playerPos.Y);
		// The launcher tap comes while that shot is still in flight, so the loaded marble stays
		// the same object.
		assertSame(flying, loop.shotMarble);
		host.seconds(3).tap(1800, 300);
		assertEquals(2, loop.shotsPerformed);
		// After three seconds the first shot has landed, and a second tap fires again, giving two
		// shots.
		assertTrue(loop.shotMarbleReleased);
	}

	@Test
	public void aMarbleAtTheEndCostsALifeAndTheLastLifeLosesTheLevel() {
		GameHost host = playLevelOne(GameHost.start()).seconds(2);
		CGameLoopScreen loop = host.game.gameLoop;
		CMarble front = loop.lastMarble.firstElement();
		// The frontMarble links are walked to the head of the chain.
		while (front.frontMarble != null) {
			front = front.frontMarble;
		}
		// A push this large drives the head past the end of the track, which costs one life.
		front.push(100000);
		assertEquals(9, loop.lives);
		// With one life left, the next marble to reach the end has to end the level as lost.
		loop.lives = 1;
		// The head is found again from lastMarble rather than reusing the old head for the second
		// push.
		front = loop.lastMarble.firstElement();
		while (front.frontMarble != null) {
			front = front.frontMarble;
		}
		front.push(100000);
		assertTrue(loop.bGameOver);
		assertTrue(host.game.gameOverPanel.levelLose);
		assertFalse(host.game.currentLevel.completed);
	}

	@Test
	public void aCoinItemAppearsEvery1000PointsAndIsCollectedByAShot() {
		GameHost host = playLevelOne(GameHost.start());
		CGameLoopScreen loop = host.game.gameLoop;
		CLevel level = host.game.currentLevel;
		oneColourWave(host, 8, level.new CWave(30, 10, 5, 5));
		// At 990, the points from one removal are enough to pass the 1000 mark, so one coin item
		// spawns.
		loop.spawnNextCoint = 990;
		CMarble target = loop.lastMarble.firstElement().frontMarble;
		host.tap(target.pos.X, target.pos.Y).seconds(1);
		assertEquals(1, loop.coinsItems.size());
		CCoinsItem coin = loop.coinsItems.firstElement();
		// Single frames are stepped, at most 150, until the coin's iExplode field leaves zero, so
		// the loop cannot hang if that never happens.
		for (int i = 0; i < 150 && coin.iExplode == 0; i++) {
			host.frames(1);
		}
		// out of the marbles' way above the launcher
		coin.spawnPos.X = level.playerPos.X;
		coin.spawnPos.Y = level.playerPos.Y - 350;
		// One frame lets the moved spawn position reach coin.pos before the tap aims at it.
		host.frames(1).tap(coin.pos.X, coin.pos.Y).seconds(1);
		assertEquals(10, loop.currentCoins);
		assertTrue(loop.coinsItems.isEmpty());
	}

	@Test
	public void backOrThePauseButtonPausesAndTheMenuButtonLeaves() {
		GameHost host = playLevelOne(GameHost.start()).seconds(1);
		CGameLoopScreen loop = host.game.gameLoop;
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(loop.pause);
		// While paused, this tap resumes, and the pause button in the top-right corner pauses
		// again.
		host.tap(824, 878);
		assertFalse(loop.pause);
		host.tap(1630, 80);
		assertTrue(loop.pause);
		// From the pause panel, this tap leaves for the menu.
		host.tap(1224, 878);
		assertSame(host.game.menuScreen, host.game.currentGameScreen);
	}

	@Test
	public void holdingTheTopRightCornerRunsEightTimesAsFast() {
		GameHost host = playLevelOne(GameHost.start()).seconds(2);
		CGameLoopScreen loop = host.game.gameLoop;
		CMarble tail = loop.lastMarble.lastElement();
		// The tail's X plus Y works as a one-number measure of how far the chain's last marble
		// travels in a second.
		float start = tail.pos.X + tail.pos.Y;
		host.seconds(1);
		float normal = Math.abs(tail.pos.X + tail.pos.Y - start);
		host.down(1950, 60);
		start = tail.pos.X + tail.pos.Y;
		host.seconds(1);
		float fast = Math.abs(tail.pos.X + tail.pos.Y - start);
		host.up(1950, 60);
		// Holding the corner must give about eight times the normal travel, with a tolerance of 1,
		// so any ratio from 7 to 9 passes.
		assertEquals(8, fast / normal, 1);
		// Holding the corner must not count as a shot.
		assertEquals(0, loop.shotsPerformed);
	}
}
