/*
 * Checks game rules through the game's real classes, mostly on a game started by GameHost: levels
 * and waves, merging of saved state, unlocking, chain matches and gaps, stars, the shop, rewards,
 * the coin counter, gamepad navigation and a fading particle.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.prilanor.engine.InputState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** The rules the jobs rest on, through the game's own classes. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	@Test
	public void everyLevelLoadsAPathScaledFromItsFileAndWavesThatGrowHarder() {
		GameHost host = GameHost.start().toMenu();
		int firstMarbles = 0, lastMarbles = 0;
		for (CLevel level : host.game.level) {
			level.load();
			host.game.Content.LoadManagedTexture2D("level/" + level.levelBackground);
			host.game.Content.LoadManagedTexture2D("gfx/levelThumbs/" + level.levelBackground);
			assertTrue(level.level, level.wayPoints.size() > 10);
			assertEquals(level.wayPoints.firstElement().X, level.startPos.X, 0);
			assertEquals(level.wayPoints.lastElement().Y, level.endPos.Y, 0);
			// The player position must lie inside the 2048 × 1536 native area.
			assertTrue(level.playerPos.X > 0 && level.playerPos.X < 2048 && level.playerPos.Y > 0 && level.playerPos.Y < 1536);
			int marbles = 0;
			for (CLevel.CWave wave : level.waves) {
				assertTrue(wave.startMarbles <= wave.marbles);
				marbles += wave.marbles;
			}
			lastMarbles = marbles;
			// Only the first level with any marbles sets firstMarbles; lastMarbles ends as the
			// final level's total.
			firstMarbles = firstMarbles == 0 ? marbles : firstMarbles;
		}
		assertTrue(lastMarbles > 4 * firstMarbles);
		// level001.txt starts with "3.75,-20,0": times 64, y negated
		assertEquals(240, host.game.level.get(0).startPos.X, 0);
		// X is 3.75 × 64 = 240; Y is −20 × 64 = −1280, negated to 1280.
		assertEquals(1280, host.game.level.get(0).startPos.Y, 0);
	}

	static Element element(String xml) throws Exception {
		// Parses the string and returns its root element, the form that loadState reads.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void aLevelsSavedStateOnlyImprovesAndSaysWhetherItDid() throws Exception {
		CLevel level = new CLevel(null);
		level.stars = 2;
		level.score = 500;
		// An equal state returns 1; a worse one returns 0 and leaves stars at 2; a higher score
		// that also completes the level returns 2.
		assertEquals(1, level.loadState(element("<level stars='2' score='500' completed='false'/>")));
		assertEquals(0, level.loadState(element("<level stars='1' score='400' completed='false'/>")));
		assertEquals(2, level.stars);
		assertEquals(2, level.loadState(element("<level stars='2' score='900' completed='true'/>")));
		assertEquals(900, level.score);
		assertTrue(level.completed);
	}

	static byte[] save(int coins, String levels) {
		// Only coins and the level elements vary: coinsEarned is always 50, and the other fields
		// are fixed.
		return ("<save coins='" + coins + "' coinsEarned='50' specialsActivated='1' coinsPurchased='false' currentLevelIndex='0' gameTime='0'>"
				+ levels + "</save>").getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void aCloudSaveMergesCoinsByWhatItsLevelsBring() {
		GameHost host = GameHost.start().toMenu();
		MainActivity game = host.game;
		game.coins = 300;
		game.coinsEarned = 80;
		// Without levels the larger count wins: local 300 beats 200 and local 80 beats 50, while
		// 400 then replaces 300.
		game.loadGameState(save(200, ""));
		assertEquals(300, game.coins);
		assertEquals(80, game.coinsEarned);
		game.loadGameState(save(400, ""));
		assertEquals(400, game.coins);
		// a level that improves: the cloud's coins replace the local ones
		game.loadGameState(save(100, "<level stars='1' score='10' completed='true'/>"));
		assertEquals(100, game.coins);
		assertFalse(game.level.get(1).locked);
		// a level that is worse: coins stay
		game.loadGameState(save(900, "<level stars='0' score='0' completed='false'/>"));
		assertEquals(100, game.coins);
		assertTrue(game.level.get(0).completed);
	}

	@Test
	public void aCompletedLevelUnlocksTheNextOnlyAndTheLastUnlocksNothing() {
		GameHost host = GameHost.start().toMenu();
		List<CLevel> levels = host.game.level;
		levels.get(3).completed = true;
		levels.get(49).completed = true;
		// Level 3's completion unlocks level 4 alone; level 3 itself stays locked, and the last
		// level, 49, has nothing after it.
		host.game.checkLevelLock();
		assertFalse(levels.get(4).locked);
		assertTrue(levels.get(3).locked);
		assertTrue(levels.get(5).locked);
		levels.get(3).completed = false;
		// Unlocks stay after the completion that caused them is undone.
		host.game.checkLevelLock();
		assertFalse(levels.get(4).locked);
	}

	/** The front marbles of the current chain, front first, typed as given. */
	static List<CMarble> chain(CGameLoopScreen loop, int... types) {
		// Walks frontMarble links to the chain's front, then retypes one marble per type going
		// back; the chain must hold at least as many marbles as there are types.
		List<CMarble> marbles = new ArrayList<CMarble>();
		CMarble marble = loop.lastMarble.firstElement();
		while (marble.frontMarble != null) {
			marble = marble.frontMarble;
		}
		for (int type : types) {
			marble.changeMarbleType(type);
			marbles.add(marble);
			marble = marble.backMarble;
		}
		return marbles;
	}

	@Test
	public void threeOfAColourScoreByTheChainAndAClosingGapDoublesItToTheAward() throws Exception {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start().toMenu().signIn());
		CGameLoopScreen loop = host.game.gameLoop;
		LevelJobsTest.oneColourWave(host, 12);
		host.seconds(1);
		// Types 1, 1, 1 at indices 1 to 3 make the match; the 0s at indices 0 and 4 meet when it
		// goes, closing the gap with equal colours.
		List<CMarble> marbles = chain(loop, 0, 1, 1, 1, 0, 2, 2, 3, 4, 4, 4, 5);
		loop.chainCounter = 8;
		loop.checkConnections(marbles.get(2));
		// The three removed marbles earn 10, 20 and 30 times chainCounter 8, so 80 + 160 + 240 =
		// 480; closing the gap doubles the counter to 16 and unlocks award2.
		assertEquals(80 + 160 + 240, loop.score);
		assertFalse(marbles.get(1).isThere);
		assertSame(marbles.get(4), marbles.get(0).backMarble);
		assertEquals(16, loop.chainCounter);
		assertSame(marbles.get(0), marbles.get(0).moveBackLastMarble);
		assertTrue(ServiceJobsTest.unlockedAchievements().contains(host.game.getString(R.string.award2)));
		// two of a colour: a tick, nothing removed, the chain bonus ends
		loop.checkConnections(marbles.get(6));
		assertTrue(marbles.get(6).isThere);
		assertEquals(1, loop.chainCounter);
		// no gap to close: the bonus stays 1
		loop.checkConnections(marbles.get(9));
		// The 480 stays, plus 10 + 20 + 30 at counter 1 for the three 4s.
		assertEquals(480 + 10 + 20 + 30, loop.score);
		assertEquals(1, loop.chainCounter);
		// the marble ahead of the closing gap marks itself as the first to roll back: it can go too
		marbles.get(0).remove();
		assertFalse(marbles.get(0).isThere);
	}

	/** How far a marble lies from the track segment that it is on. */
	static float offTrack(CMarble marble) {
		// Projects pos onto the segment from the current waypoint to the next, clamps t to 0..1
		// and returns the distance; for (0,0)→(10,0) and pos (5,3), t is 0.5 and the result is 3.
		com.prilanor.engine.Vector2 from = marble.wayPoints.elementAt(marble.currentWayPointIndex);
		com.prilanor.engine.Vector2 to = marble.wayPoints.elementAt(marble.currentWayPointIndex + 1);
		float dx = to.X - from.X, dy = to.Y - from.Y;
		float t = com.prilanor.engine.MathHelper.Clamp(((marble.pos.X - from.X) * dx + (marble.pos.Y - from.Y) * dy) / (dx * dx + dy * dy), 0, 1);
		return (float) Math.hypot(marble.pos.X - from.X - t * dx, marble.pos.Y - from.Y - t * dy);
	}

	@Test
	public void aClosingGapRollsBackAlongTheTrackAndEndsWhenEverythingBehindItGoes() {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start());
		CGameLoopScreen loop = host.game.gameLoop;
		LevelJobsTest.oneColourWave(host, 12);
		host.seconds(1);
		List<CMarble> marbles = chain(loop, 5, 5, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5);
		// the front marbles stand past the bends that end the first straight
		for (CMarble marble : marbles) {
			marble.push(1200);
		}
		loop.checkConnections(marbles.get(3));
		// Both front marbles roll back together, with marble 0 first in the group.
		assertSame(marbles.get(0), marbles.get(1).moveBackFirstMarble);
		for (int frame = 0; frame < 3; frame++) {
			host.frames(1);
			// In each of three frames both stay within 0.01 of their segment, so rolling back
			// follows the bends.
			assertEquals(0, offTrack(marbles.get(0)), 0.01f);
			assertEquals(0, offTrack(marbles.get(1)), 0.01f);
		}
		// a match takes every marble behind the gap while the front two still roll back
		loop.checkConnections(marbles.get(6));
		// Marbles 5 to 11 are all 5s, so the match at 6 takes the whole tail, down to 11.
		assertFalse(marbles.get(11).isThere);
		host.frames(2);
		assertNull(marbles.get(0).moveBackFirstMarble);
		assertTrue(marbles.get(0).isThere);
	}

	@Test
	public void starsNeedMoreThanATenthTwoTenthsAndAThirdAboveTheMinimumScore() {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start()).seconds(1);
		CGameLoopScreen loop = host.game.gameLoop;
		// For these inputs the thresholds are 2200, 2400 and 2640: each score sits one above one
		// of them, and 2200 itself earns no star.
		int[][] scoreStars = { { 2200, 0 }, { 2201, 1 }, { 2401, 2 }, { 2641, 3 } };
		for (int[] expected : scoreStars) {
			loop.shotsPerformed = 76;
			loop.marbleStartCount = 24;
			loop.score = expected[0];
			loop.gameOver(false);
			assertEquals(expected[0] + " points", expected[1], host.game.gameOverPanel.stars);
		}
		// The level keeps its best result, so a later score of 0 leaves 3 stars and 2641.
		assertEquals(3, host.game.currentLevel.stars);
		loop.score = 0;
		loop.gameOver(false);
		assertEquals(3, host.game.currentLevel.stars);
		assertEquals(2641, host.game.currentLevel.score);
	}

	@Test
	public void theShopsRowsBuyTheirPacksAndTheGamepadRepeatsAndWraps() {
		GameHost host = GameHost.start().toMenu();
		CPurchasePanel shop = host.game.purchasePanel;
		String[] packs = { "id_400coins", "id_800coins", "id_2400coins", "id_8000coins", "id_24000coins" };
		shadowOf(host.game).clearNextStartedActivities();
		shop.showPanel();
		for (int row = 0; row < 5; row++) {
			// Rows lie 145 apart from y 570 at x 1342; each tap must start a purchase for that
			// row's pack.
			host.tap(1342, 570 + row * 145);
			assertEquals(packs[row], shadowOf(host.game).getNextStartedActivity().getStringExtra(BillingClient.EXTRA_SKU));
		}
		// held down: one step at once, none until half a second, then one about every tenth
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		List<Integer> rows = new ArrayList<Integer>();
		for (int frame = 0; frame < 30; frame++) {
			host.frames(1);
			rows.add(shop.selectedPurchaseIndex);
		}
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		host.frames(1);
		// After 1 frame there is one step; after 15 frames of 33 ms = 495 ms there is still no
		// second step; after 30 frames repeats have passed row 4 and wrapped to 0.
		assertEquals(1, (int) rows.get(0));
		assertEquals(1, (int) rows.get(14));
		assertEquals(0, (int) rows.get(29));
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Up from row 0 wraps to the last row, 4.
		assertEquals(4, shop.selectedPurchaseIndex);
		host.key(KeyEvent.KEYCODE_BUTTON_A);
		assertFalse(shop.bshow);
		assertEquals(packs[4], shadowOf(host.game).getNextStartedActivity().getStringExtra(BillingClient.EXTRA_SKU));
	}

	@Test
	public void theRewardPaysByTheCountOfDaysOnce() {
		GameHost host = GameHost.start().toMenu();
		CRewardClass reward = host.game.menuScreen.rewardClass;
		// Pay by day count is 10, 25, 50 and 100, then 200 from day 5 on, since day 6 repeats day
		// 5.
		int[] pay = { 10, 25, 50, 100, 200, 200 };
		for (int days = 1; days <= 6; days++) {
			int coins = host.game.coins;
			reward.lastRewardCount = days;
			reward.bRewardIndicatorActive = true;
			reward.showPanel();
			host.seconds(1);
			// The two showPanel calls a second apart must together pay the day's amount exactly
			// once.
			reward.bRewardPanelActive = false;
			reward.showPanel();
			host.seconds(1);
			assertEquals(pay[days - 1], host.game.coins - coins);
			reward.bRewardPanelActive = false;
		}
	}

	@Test
	public void theCoinCounterStepsByTheLargestPowerOfTenBelowTheRest() {
		GameHost host = GameHost.start().toMenu();
		MainActivity game = host.game;
		game.coins = 2350;
		game.coinsInt = 0;
		// Each step is the largest power of ten below the remaining gap: 2350 and 1350 take 1000,
		// 350 to 150 take 100, 50 to 20 take 10, and a gap of 10 takes 1.
		int[] after = { 1000, 2000, 2100, 2200, 2300, 2310, 2320, 2330, 2340, 2341 };
		for (int expected : after) {
			game.updateCouins(0.04f);
			assertEquals(expected, game.coinsInt);
		}
		for (int step = 0; step < 9; step++) {
			game.updateCouins(0.04f);
		}
		assertEquals(2350, game.coinsInt);
		game.coinsInt = 5000;
		game.updateCouins(0.01f);
		// A counter above coins drops straight to them.
		assertEquals(2350, game.coinsInt);
	}

	@Test
	public void gamepadNavigationSkipsHiddenButtonsWrapsAtTheEndAndReturnsThroughTheMarker() {
		GameHost host = GameHost.start();
		CButtonContainer container = new CButtonContainer(host.game);
		CButton a = new CButton(null, 0, 0, 0, 0, 10, 10);
		CButton b = new CButton(null, 20, 0, 20, 0, 10, 10);
		CButton c = new CButton(null, 40, 0, 40, 0, 10, 10);
		CButton d = new CButton(null, 0, 40, 0, 40, 10, 10);
		for (CButton button : new CButton[] { a, b, c, d }) {
			container.addButton(button);
		}
		// The arguments act as left, right, up, down, going by the moves checked below; d's up is
		// the marker that returns to the button active before d.
		a.setButtonTree(null, b, null, d);
		b.setButtonTree(a, c, null, null);
		c.setButtonTree(b, null, null, null);
		d.setButtonTree(null, null, CButton.lastButton, null);
		InputState right = new InputState();
		right.xaxis = 1;
		container.setButtonActive(a);
		b.setVisibility(false);
		container.update(0, right);
		// Right from a skips hidden b and lands on c; right from c, which has no neighbour, wraps
		// to a.
		assertSame(c, container.getActiveButton());
		container.update(0, right);
		assertSame(a, container.getActiveButton());
		InputState down = new InputState();
		down.yaxis = 1;
		container.setButtonActive(c);
		container.setButtonActive(d);
		InputState up = new InputState();
		up.yaxis = -1;
		container.update(0, up);
		// Up from d goes back to c, the button active before it.
		assertSame(c, container.getActiveButton());
		assertNull(container.update(0, down));
	}

	@Test
	public void theChainIndicatorFadesAtTheSpeedItsCallerGives() {
		GameHost host = GameHost.start().toMenu();
		java.util.Vector<CParticle> particles = new java.util.Vector<CParticle>();
		CScaleAlphaParticle indicator = new CScaleAlphaParticle(particles, host.game, new com.prilanor.engine.Vector2(),
				host.game.gameLoop.chainIndicator, 1, 0.5f, 0.5f, true);
		indicator.update(1);
		// One second halves alpha to 0.5 and brings scale to 1.5; the next second removes the
		// particle.
		assertEquals(0.5f, indicator.alpha, 0.001f);
		assertEquals(1.5f, indicator.scale, 0.001f);
		indicator.update(1);
		assertFalse(indicator.isThere);
	}
}
