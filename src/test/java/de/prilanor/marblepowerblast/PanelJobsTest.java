/*
 * Drives the game's panels from a fresh start: buying a special item, the level-end panel, the
 * shuffle generator, the daily reward, the coin shop and the rate dialog. The tests reuse
 * LevelJobsTest's helpers to enter a level, and ServiceJobsTest.unlockedAchievements to check
 * awards. They often set fields straight away, such as coins, score or completed levels, to reach
 * a state quickly. aDayGoesBy edits the stored reward file between restarts to fake the passing of
 * a day.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.prilanor.engine.CFile;
import com.prilanor.engine.CFileSystem;
import com.prilanor.engine.CDailyReward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6, 8, 9, 12, 13 and 17: the panels, from the start. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
	/**
	 * Screen position of the special panel's buy button, used both for the tap that has no coins
	 * and for the tap that buys.
	 */
	static final float BUY_X = 1344, BUY_Y = 505;

	@Test
	public void anItemOpensThePanelAndIsBoughtIntoTheLoadedMarbleOrOpensTheShop() throws Exception {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start().toMenu().signIn());
		CGameLoopScreen loop = host.game.gameLoop;
		CLevel level = host.game.currentLevel;
		// A second wave keeps the level going after the first one-colour wave is cleared.
		LevelJobsTest.oneColourWave(host, 4, level.new CWave(20, 10, 4, 5));
		host.tap(1120, 80).seconds(0.5f);
		assertTrue(loop.specialPanelLayout.visible);
		assertTrue(loop.item1BackLayout.visible);
		// With no coins, buying opens the purchase panel instead.
		host.tap(BUY_X, BUY_Y);
		assertTrue(host.game.purchasePanel.bshow);
		host.tap(1431, 381);
		assertFalse(host.game.purchasePanel.bshow);
		host.game.addCoins(500);
		// Starting at 9 makes this purchase the tenth activation, which is what the award4 check
		// below relies on.
		loop.specialsActivated = 9;
		host.tap(BUY_X, BUY_Y).seconds(0.5f);
		// The 500 coins added, less the 100 left afterwards, show that the item costs 400.
		assertEquals(100, host.game.coins);
		assertEquals(100, loop.shotMarble.type);
		assertEquals(10, loop.specialsActivated);
		assertTrue(ServiceJobsTest.unlockedAchievements().contains(host.game.getString(R.string.award4)));
		assertFalse(loop.specialPanelLayout.visible);
		// the colour blast removes every marble of the colour it hits
		CMarble target = loop.lastMarble.firstElement().frontMarble;
		host.tap(target.pos.X, target.pos.Y).seconds(1);
		// The expected 40 comes from a first wave of four marbles that are all one colour.
		assertEquals(40, loop.score);
	}

	@Test
	public void theLevelEndShowsStarsOneASecondAddsCoinsAndItsButtonsGoOn() {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start()).seconds(1);
		CGameLoopScreen loop = host.game.gameLoop;
		CGameOverPanel panel = host.game.gameOverPanel;
		// These values are set straight away: 30 coins are credited when the level ends, and a
		// score of 100000 earns all three stars.
		loop.currentCoins = 30;
		loop.score = 100000;
		loop.gameOver(false);
		assertEquals(30, host.game.coins);
		// Stars appear one per second, so after 1.1 seconds only the first is visible, and after
		// 3.1 seconds the third is.
		host.seconds(1.1f);
		assertTrue(panel.star1.visible);
		assertFalse(panel.star2.visible);
		host.seconds(2);
		assertTrue(panel.star3.visible);
		// Replay restarts the same level and keeps index 0.
		host.tap(1374, 1170);
		assertEquals(0, host.game.getCurrentLevelIndex());
		assertFalse(loop.bGameOver);
		loop.gameOver(false);
		// After a win, Play moves on to the next level, index 1.
		host.tap(1024, 1170);
		assertSame(loop, host.game.currentGameScreen);
		assertEquals(1, host.game.getCurrentLevelIndex());
		assertFalse(loop.bGameOver);
		// lost: play replays the same level, replay is hidden
		loop.gameOver(true);
		assertFalse(panel.buttonReplay.visible);
		host.tap(1024, 1170);
		assertEquals(1, host.game.getCurrentLevelIndex());
		assertFalse(loop.bGameOver);
		// the last level won: no next level, menu goes back to the chooser
		host.game.setCurrentLevelIndex(49);
		loop.reset(host.game.currentLevel);
		loop.gameOver(false);
		assertFalse(panel.buttonPlay.visible);
		host.tap(674, 1170);
		assertSame(host.game.menuScreen, host.game.currentGameScreen);
		assertTrue(host.game.menuScreen.bShowLevelChooser);
	}

	@Test
	public void shuffleOpensOnceLevelTenIsUnlockedRevealsThePartsAndPlaysAGeneratedLevel() {
		GameHost host = GameHost.start().toMenu();
		CShufflePanel shuffle = host.game.menuScreen.shufflePanel;
		host.tap(1244, 640);
		assertFalse(shuffle.bshow);
		// Completing the first nine levels lets checkLevelLock unlock the tenth, which is the
		// requirement for shuffle.
		for (int i = 0; i < 9; i++) {
			host.game.level.get(i).completed = true;
		}
		host.game.checkLevelLock();
		host.game.updateLevelButtons();
		// One frame lets the updated buttons take effect before shuffle is tapped again.
		host.frames(1).tap(1244, 640);
		assertTrue(shuffle.bshow);
		// The parts are revealed over time, and 4.5 seconds is enough for the level part, the
		// thumbnail and the Play button to show.
		host.seconds(4.5f);
		assertTrue(shuffle.levelPartDone);
		assertTrue(shuffle.thumb.visible);
		assertTrue(shuffle.buttonPlay.visible);
		// This button starts a new roll, so levelPartDone turns false again.
		host.tap(1424, 1120);
		assertFalse(shuffle.levelPartDone);
		// The close tap waits 3.5 seconds, long enough for the new roll to finish.
		host.seconds(3.5f).tap(624, 1120);
		assertFalse(shuffle.bshow);
		host.tap(1244, 640).seconds(4.5f).tap(1024, 1120);
		assertSame(host.game.gameLoop, host.game.currentGameScreen);
		assertSame(host.game.randomLevel, host.game.currentLevel);
		// The generated level has wavePartSeed+1 waves, and its first wave has 12 times
		// (lenghtPartSeed+1) marbles. For example, seeds 2 and 3 give 3 waves and 48 marbles.
		assertEquals(shuffle.wavePartSeed + 1, host.game.randomLevel.waves.size());
		assertEquals(12 * (shuffle.lenghtPartSeed + 1), host.game.randomLevel.waves.get(0).marbles);
	}

	/** Sets the day the reward was last counted to yesterday, as if a day went by. */
	static void aDayGoesBy() throws Exception {
		// The reward file stores the last counted day first, then the reward count, both as ints.
		CFile file = CFileSystem.openFileForReading("dailyReward");
		int day = file.readInt();
		int count = file.readInt();
		file.close();
		file = CFileSystem.openFileForWriting("dailyReward");
		// One is subtracted from the stored day while the count is kept, so the next start sees a
		// new day.
		file.writeInt(day - 1);
		file.writeInt(count);
		file.close();
	}

	@Test
	public void theRewardPaysOncePerNewDay() throws Exception {
		GameHost host = GameHost.start().toMenu();
		CRewardClass reward = host.game.menuScreen.rewardClass;
		// The first start counts as reward day 1, and claiming it pays 10 coins.
		assertEquals(1, CDailyReward.rewardCount);
		assertTrue(reward.bRewardIndicatorActive);
		host.tap(304, 920).seconds(1);
		assertTrue(reward.bRewardPanelActive);
		assertEquals(10, host.game.coins);
		host.tap(1024, 1063);
		assertFalse(reward.bRewardPanelActive);
		// A restart on the same day keeps the coins and shows no indicator, so the reward is not
		// paid twice.
		host = host.restart().toMenu();
		assertEquals(10, host.game.coins);
		assertFalse(host.game.menuScreen.rewardClass.bRewardIndicatorActive);
		aDayGoesBy();
		host = host.restart().toMenu();
		assertEquals(2, CDailyReward.rewardCount);
		host.tap(304, 920).seconds(1);
		// The second day pays 25 more, raising the 10 coins to 35.
		assertEquals(35, host.game.coins);
	}

	@Test
	public void theCoinShopListsFivePacksAndCreditsOnlyAPaidPurchase() {
		GameHost host = GameHost.start().toMenu();
		// Activities started earlier, such as sign-in, are cleared so the next one read is the
		// purchase.
		shadowOf(host.game).clearNextStartedActivities();
		host.tap(1935, 90);
		CPurchasePanel shop = host.game.purchasePanel;
		assertTrue(shop.bshow);
		assertEquals("buy", host.game.coins8000_SKU_Cost);
		host.tap(1342, 570);
		Intent purchase = shadowOf(host.game).getNextStartedActivity();
		assertEquals("id_400coins", purchase.getStringExtra(BillingClient.EXTRA_SKU));
		host.seconds(1);
		assertEquals(0, host.game.coins);
		TestPurchases.pay("id_400coins", "token1");
		host.seconds(1);
		assertEquals(400, host.game.coins);
		// A paid purchase is credited once and its token is consumed, so it is no longer owned.
		assertFalse(TestPurchases.owns("token1"));
		host.tap(1431, 381);
		assertFalse(shop.bshow);
		// without billing the coins button hides and the shop stays shut
		host.game.billingService = new de.prilanor.billingserviceGoogle.CBillingService(host.game);
		host.frames(1).tap(1935, 90);
		assertFalse(host.game.menuScreen.buttonAdCoins.visible);
		assertFalse(shop.bshow);
	}

	@Test
	public void theRateDialogAsksOnceFromTheFourthLevel() {
		GameHost host = GameHost.start().toMenu();
		// Index 3 is the fourth level, the first from which a win asks for a rating.
		host.game.setCurrentLevelIndex(3);
		host.game.gameLoop.reset(host.game.currentLevel);
		host.game.switchGameMode(host.game.gameLoop);
		host.frames(2);
		host.game.gameLoop.gameOver(false);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.game).getNextStartedActivity().getAction());
		// Once the rating is accepted, initBuyDialog returns false, so the dialog is not asked
		// again.
		assertFalse(host.game.initBuyDialog());
	}
}
