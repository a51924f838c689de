/*
 * Wraps Google Play Games sign-in, leaderboards, achievements and snapshot cloud saves for the
 * game activity. onCreate enables the service only when Play Services are available. Sign-in is
 * tried silently on every onResume, or interactively through signIn, whose result the activity
 * must forward to onActivityResult. Both success paths go through privSignIn, which creates the
 * achievement, leaderboard and snapshot clients and sets the static signedIn flag. The display
 * methods start sign-in when needed but open a screen only once those clients exist. loadCloudData
 * and uploadData open a named snapshot and read or overwrite it.
 */
package de.prilanor.cgameserviceclientGoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.prilanor.engine.GameActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class CGameServiceClient {
	static GameActivity mainGame;



	/**
	 * Stored only when Play Services are available.
	 */
	private PopUpPosition gamesBannerPos;
	private boolean googleGamesServiceReady = false;
	GoogleSignInAccount signedInAccount = null;
	AchievementsClient achievementsClient = null;
	LeaderboardsClient leaderboardsClient = null;
	GoogleSignInClient signInClient = null;
	SnapshotsClient snapshotsClient = null;
	static boolean userSignIn;
	public static boolean signedIn = false;
	/**
	 * Starts at -1 and is set to 2 by privSignIn.
	 */
	public static float cloudSynced = -1;

	public boolean cloudSaveEnabled = false;

	/**
	 * Ties the interactive sign-in intent to the matching case in onActivityResult. RC_UNUSED
	 * marks leaderboard and achievement screens, whose results are not handled.
	 */
	final int RC_SIGN_IN = 1518;
	final static int RC_UNUSED = 5001;
	public boolean bSilentSignIn = true;

	public CGameServiceClient(GameActivity game) {
		super();
		mainGame = game;


	}


	/**
	 * Only the availability check is performed here. Its outcome is what isActive reports
	 * afterwards.
	 */
	public void onCreate(PopUpPosition gamesBannerPos, boolean login, boolean isDev, boolean enableLogs) {
		GoogleApiAvailability gAPI = GoogleApiAvailability.getInstance();
		if (gAPI.isGooglePlayServicesAvailable(mainGame) == ConnectionResult.SUCCESS) {
			googleGamesServiceReady = true;
			this.gamesBannerPos = gamesBannerPos;
		}
	}
	private void privSignIn(GoogleSignInAccount lsignedInAccount) {
		signedInAccount = lsignedInAccount;
		// The achievement and leaderboard clients are built from GameActivity.listener cast to
		// Activity, while the snapshot client uses mainGame.
		achievementsClient = Games.getAchievementsClient((Activity) GameActivity.listener, signedInAccount);
		leaderboardsClient = Games.getLeaderboardsClient((Activity) GameActivity.listener, signedInAccount);
		snapshotsClient = Games.getSnapshotsClient(mainGame, signedInAccount);
		signedIn = true;
		cloudSynced = 2;
	}
	/**
	 * Posted to the UI thread because it starts an activity for a result.
	 */
	public void signIn() {
		mainGame.runOnUiThread( new Runnable() {
			public void run() {
				startSignInIntent();
			}
		});
	}
	private void signInSilently() {
		// Uses the same options as the interactive flow, including the app-folder Drive scope that
		// snapshots rely on. A failure is silent and leaves signedIn unchanged.
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestScopes(Drive.SCOPE_APPFOLDER)
				.build();

		signInClient = GoogleSignIn.getClient(mainGame,signInOptions);
		signInClient
				.silentSignIn()
				.addOnCompleteListener(mainGame,
						new OnCompleteListener<GoogleSignInAccount>() {
							@Override
							public void onComplete(Task<GoogleSignInAccount> task) {
								if (task.isSuccessful()) {
									privSignIn(task.getResult());
								}
							}
						});
	}
	private void startSignInIntent() {
		// Does nothing once an account is stored, so repeated signIn calls after success open no
		// dialog.
		if (signedInAccount == null) {
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.requestScopes(Drive.SCOPE_APPFOLDER)
					.build();
			signInClient = GoogleSignIn.getClient(mainGame,signInOptions);
			Intent intent = signInClient.getSignInIntent();
			mainGame.startActivityForResult(intent, RC_SIGN_IN);
		}
	}

	void signOut() {
		signInClient.signOut()
				.addOnCompleteListener(mainGame,
						new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
							}
						});
	}


	public boolean isActive() {
		return googleGamesServiceReady;
	}

	public void onStart() {

	}
	public void onStop() {

	}
	public void onPause() {

	}

	public void onResume() {
		signInSilently();
	}
	public void onActivityResult(int request, int response, Intent intent) {

		// Request codes other than RC_SIGN_IN are ignored.
		switch(request) {
			case RC_SIGN_IN:
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

				if (result.isSuccess()) {
					privSignIn(result.getSignInAccount());
				} else {
					String message = result.getStatus().getStatusMessage();
					// Falls back to a fixed text when the status carries no message.
					if (message == null || message.isEmpty()) {
						message = "signing in error";
					}
					new AlertDialog.Builder(mainGame).setMessage(message)
							.setNeutralButton(android.R.string.ok, null).show();
				}
				break;
		}
	}

	/**
	 * signIn only starts an asynchronous flow, so the client check that follows still sees the
	 * state from before sign-in. When not yet signed in, this call therefore shows no leaderboard.
	 */
	public void showHighscore(final String id) {
		if (!signedIn)
			signIn();

		if (leaderboardsClient == null)
			return;

		mainGame.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						// Checked again on the UI thread, because sign-in state can change between
						// posting and running.
						if (leaderboardsClient != null && signedIn)
							leaderboardsClient.getLeaderboardIntent(id)
									.addOnSuccessListener(new OnSuccessListener<Intent>() {
															  @Override
															  public void onSuccess(Intent intent) {
																  mainGame.startActivityForResult(intent, RC_UNUSED);
															  }
														  });
					}
				} );
	}
	public void showHighscore() {
		// Unlike the overload above, this one returns before starting sign-in when no client
		// exists. Before the first successful sign-in, it therefore never triggers sign-in.
		if (leaderboardsClient == null)
			return;

		if (!signedIn)
			signIn();

		mainGame.runOnUiThread(
				new Runnable()
				{
					public void run() {
						if (leaderboardsClient != null && signedIn)
							leaderboardsClient.getAllLeaderboardsIntent()
									.addOnSuccessListener(new OnSuccessListener<Intent>() {
										@Override
										public void onSuccess(Intent intent) {
											mainGame.startActivityForResult(intent, RC_UNUSED);
										}
									});
					}
				} );
	}

	public void sendHighscore(int score, String id) {
		// Scores below 1, and any score sent while signed out, are dropped.
		if (!signedIn|| score < 1)
			return;

		leaderboardsClient.submitScore(id, score);
	}
	public void showAchivement() {
		if (!signedIn)
			signIn();

		if (achievementsClient == null)
			return;

		mainGame.runOnUiThread(
				new Runnable() {
					public void run() {
						if (achievementsClient != null && signedIn) {
							Log.v("PrilaNorGameEngine", "showachivement");
							achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									mainGame.startActivityForResult(intent, RC_UNUSED);
								}
							});
						}
					}
				});
	}
	public void setAchivement(String id) {
		// Without a signed-in client, the unlock request is dropped rather than kept for later.
		if (achievementsClient  != null) {
			achievementsClient.unlock(id);
		}
	}

	public void loadCloudData(final String id) {

		if(signedIn == false) {
			return;
		}

		// Builds a new snapshot client from the stored account on each call instead of using the
		// field.
		final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(mainGame, signedInAccount);

		// Passing true creates the snapshot if the id does not exist. Conflicts are resolved in
		// favour of the most recently modified version.
		final Task<SnapshotsClient.DataOrConflict<Snapshot>> snapshotData = snapshotsClient.open(id, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

		snapshotData.addOnFailureListener(new OnFailureListener() {

			@Override
			public void onFailure(Exception e) {
				String error = "Error while opening Snapshot";
				Toast.makeText(mainGame, error, Toast.LENGTH_SHORT).show();
			}
		}).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {

			@Override
			public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
				// getData is null when the open reports an unresolved conflict, and then nothing
				// is read.
				Snapshot mySnapshot = task.getResult().getData();

				if(mySnapshot != null) {
					byte[] savejson = null;
					try {

						savejson = mySnapshot.getSnapshotContents().readFully();

						// Empty contents, such as a freshly created snapshot, are not passed to
						// the game, so no result callback happens for them.
						if (savejson.length > 0) {
							mainGame.loadCloudDataResult(id, savejson);
						}

					} catch (IOException e1) {

						String error = "Error while reading Snapshot";
						Toast.makeText(mainGame, error, Toast.LENGTH_SHORT).show();
					}
					// Closed by discarding because nothing was changed while reading.
					snapshotsClient.discardAndClose(mySnapshot);
				}
				return null;
			}
		}).addOnCompleteListener(new OnCompleteListener<byte[]>() {

			@Override
			public void onComplete(Task<byte[]> task) {
			}
		});
	}

	/**
	 * Writes the string's bytes in the platform default charset into the snapshot and commits it.
	 * It does nothing when signed out or when opening yields no data.
	 */
	public void uploadData(final String id, final String content) {
		if(!signedIn){
			return;
		}

		final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(mainGame, signedInAccount);
		snapshotsClient.open(id, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
			@Override
			public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

				Snapshot snapshot = task.getResult().getData();
				if(snapshot != null) {
					// Modify snapshot contents.
					byte[] byteArray = content.getBytes();
					snapshot.getSnapshotContents().writeBytes(byteArray);

					SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
					// An empty metadata change commits the contents without altering the
					// description or other metadata.
					SnapshotMetadataChange snapshotMetadataChange = builder.build();

					snapshotsClient.commitAndClose(snapshot, snapshotMetadataChange);

				}
				return null;
			}

		});

	}

	public enum PopUpPosition {
		TOP_CENTER,
		BOTTOM_CENTER,
	};


}
