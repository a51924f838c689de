/*
 * Checks the game's links to outside services from a fresh start: saves on disk and in the cloud,
 * leaderboard and achievements, interstitial ads, and the outward links. Restarts through the test
 * host keep stored files, so deleting the local save file is how a new device is simulated. The
 * static unlockedAchievements reader is shared with PanelJobsTest.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.TestSnapshots;

import de.prilanor.cgameserviceclientGoogle.CGameServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;

/** Jobs 14 to 18: saves, Play Games, ads and links, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@Test
	public void theSaveComesBackAtTheNextStartAndFromTheCloudOnANewDevice() {
		GameHost host = GameHost.start().toMenu().signIn();
		assertTrue(CGameServiceClient.signedIn);
		// another device's save clashes with the cloud's: this save still reaches the cloud
		TestSnapshots.commitFromAnotherDevice(host.game.saveid, GameRulesTest.save(50, ""));
		host.game.addCoins(500);
		host.game.level.get(0).completed = true;
		host.game.level.get(0).stars = 2;
		host.game.checkLevelLock();
		// Passing true also writes to the cloud, which the new-device steps below rely on.
		host.game.saveGameState(true);
		host = host.restart().toMenu();
		assertEquals(500, host.game.coins);
		assertEquals(2, host.game.level.get(0).stars);
		assertEquals(false, host.game.level.get(1).locked);
		// a new device: no local save, the same player signs in silently
		new File(host.game.getLoadPath("svs.xml")).delete();
		// With the local file gone, the start shows 0 coins until the silent sign-in loads the
		// cloud save about 2.5 seconds later.
		host = host.restart().toMenu();
		assertEquals(0, host.game.coins);
		host.seconds(2.5f);
		assertEquals(500, host.game.coins);
		assertTrue(host.game.level.get(0).completed);
		// The level button's lock icon also follows the loaded save, not only the level data.
		assertEquals(false, host.game.menuScreen.levelButton[1].layout.getObjByName("locked").visible);
		// after that load, a save reaches the cloud too
		host.game.addCoins(100);
		host.game.saveGameState(true);
		new File(host.game.getLoadPath("svs.xml")).delete();
		host = host.restart().toMenu().seconds(2.5f);
		// The 500 coins from the cloud plus the 100 added give 600, so saving after a cloud load
		// still reaches the cloud.
		assertEquals(600, host.game.coins);
	}

	@SuppressWarnings("unchecked")
	static Collection<String> unlockedAchievements() throws Exception {
		// The field is static, which is why it is read with a null instance.
		Field field = AchievementsClient.class.getDeclaredField("unlockedAchievements");
		field.setAccessible(true);
		return (Collection<String>) field.get(null);
	}

	@Test
	public void signedInTheHighscoreButtonShowsTheLeaderboardAndAchievementsUnlock() throws Exception {
		GameHost host = GameHost.start().toMenu().signIn();
		host.game.level.get(0).stars = 3;
		// After the save, the leaderboard score is the total stars: 3 from level 0.
		host.game.saveGameState(false);
		host.tap(1024, 920);
		Intent leaderboard = shadowOf(host.game).getNextStartedActivity();
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, leaderboard.getAction());
		assertEquals(3, leaderboard.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
		// Completing levels 8 and 48 and holding 2000 coins is enough for award1, award3 and
		// award5 together.
		host.game.level.get(8).completed = true;
		host.game.level.get(48).completed = true;
		host.game.checkLevelLock();
		host.game.addCoins(2000);
		assertTrue(unlockedAchievements().containsAll(java.util.Arrays.asList(
				host.game.getString(R.string.award1), host.game.getString(R.string.award3), host.game.getString(R.string.award5))));
	}

	@Test
	public void anInterstitialLoadsOnceLevelThreeIsUnlockedAndShowsAtALevelsEnd() {
		GameHost host = LevelJobsTest.playLevelOne(GameHost.start());
		// No ad is loaded while level 3 is still locked.
		assertNull(host.game.interstitial);
		host.game.level.get(0).completed = true;
		host.game.level.get(1).completed = true;
		host.game.checkLevelLock();
		// The reset after the unlock is what triggers loading the ad.
		host.game.gameLoop.reset(host.game.currentLevel);
		assertNotNull(host.game.interstitial);
		host.game.gameLoop.gameOver(false);
		// Idling the main looper runs the posted showing of the ad, after which the reference is
		// cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(host.game.interstitial);
		// With the ad remover bought, a reset loads no ad.
		host.game.isAdRemoverPurchased = true;
		host.game.gameLoop.reset(host.game.currentLevel);
		assertNull(host.game.interstitial);
	}

	@Test
	public void moreGamesFacebookAndPrivacyOpenTheirPages() {
		GameHost host = GameHost.start().toMenu();
		// Earlier activities are cleared so each read below matches one tap.
		shadowOf(host.game).clearNextStartedActivities();
		host.tap(1504, 920);
		assertEquals("market://search?q=pub:SamplePublisher", shadowOf(host.game).getNextStartedActivity().getDataString());
		host.tap(1264, 920);
		assertTrue(shadowOf(host.game).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		// The latest dialog is dismissed so the next isShowing check can only pass for a dialog
		// opened by the privacy tap.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		host.tap(1744, 920);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Privacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
