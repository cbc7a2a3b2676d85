package com.snail.google.gameservice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Method;

/**
 * Process-wide singleton for Play Games calls. It does not own the GoogleApiClient; it borrows it
 * from GoogleApiService.
 */
public class PlayGame implements GoogleApiClient.ConnectionCallbacks,
														 GoogleApiClient.OnConnectionFailedListener {
	private static final boolean DEBUG = false;
	
	public static final int GOOGLE_SIGN_IN = 9001;
	private static final int RC_UNUSED = 5001;
	
	private Activity mGameActivity;
	private GoogleApiClient mGoogleApiClient;
	
	static private PlayGame sPlayGame;
	public static Achievement Achievements = new Achievement();
	public static LeaderBoard LeaderBoards = new LeaderBoard();
	private boolean mResolvingConnectionFailure = false;
	
	private PlayGame() {
		
	}
	
	/**
	 * Returns singleton object of this class
	 * @return
	 */
	public static synchronized PlayGame getInstance() {
		if (sPlayGame == null) {
			sPlayGame = new PlayGame();
		}
		
		return sPlayGame;
	}
	
	public void setGameActivity(Activity activity) {
		mGameActivity = activity;
	}
	
	public Activity getGameActivity() {
		return mGameActivity;
	}
	
	// The client is obtained via reflection from the billing library's GoogleApiService.
	public synchronized GoogleApiClient getGoogleApiClient() {
		// Every call repeats the reflective lookup and overwrites the cached field. It returns
		// null when the class is absent or the call fails. invoke's receiver argument is ignored
		// because the method is static.
		try {
			Class<?> clazz = Class.forName("com.cyrorel.google.GoogleApiService");
			Method method = clazz.getMethod("getGoogleApiClient");
			mGoogleApiClient = (GoogleApiClient) method.invoke(clazz);
		} catch (Exception e) {
			e.printStackTrace();
			mGoogleApiClient = null;
		}
		return mGoogleApiClient;
	}
	
	public boolean isSignedIn(GoogleApiClient googleApiClient) {
		// Null-safe check: a missing client counts as signed out.
		return ((googleApiClient != null) && (googleApiClient.isConnected()));
	}
	
	@Deprecated
	public void connect() {
		GoogleApiClient googleApiClient = getGoogleApiClient();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}
	
	@Deprecated
	public void disconnect() {
		GoogleApiClient googleApiClient = getGoogleApiClient();
		if ((googleApiClient != null) && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}
	
	@Deprecated
	public void handleSignInResult(int requestCode, int resultCode) {
		// Only results for GOOGLE_SIGN_IN are handled. Clearing the flag lets a later connection
		// failure start a new resolution.
		if (requestCode == GOOGLE_SIGN_IN) {
			mResolvingConnectionFailure = false;
			
			if (resultCode == Activity.RESULT_OK) {
				PlayGame.getInstance().connect();
			} else {
				Toast.makeText(mGameActivity, "failed. try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static class Achievement  {
		/**
		 * True means only that the unlock request was sent while connected, not that the server
		 * accepted it.
		 */
		public boolean unlock(String achievementId) {
			PlayGame playGame = PlayGame.getInstance();
			GoogleApiClient googleApiClient = playGame.getGoogleApiClient();
			
			boolean published = false;
			if (playGame.isSignedIn(googleApiClient)) {
				Games.Achievements.unlock(googleApiClient, achievementId);
				published = true;
			}
			
			return published;
		}
		

		public boolean increment(String achievementId) {
			return increment(achievementId, 1);
		}
		
		/**
		 * step is passed through unchanged, and the single-argument overload uses 1.
		 */
		public boolean increment(String achievementId, int step) {
			PlayGame playGame = PlayGame.getInstance();
			GoogleApiClient googleApiClient = playGame.getGoogleApiClient();
			
			boolean incremented = false;
			if (playGame.isSignedIn(googleApiClient)) {
				Games.Achievements.increment(googleApiClient, achievementId, step);
				incremented = true;
			}
			
			return incremented;
		}
		
		/**
		 * 
		 * @param activity
		 *            Any activity that should be use to start another activity.
		 */
		public void showAllAchievements(Activity activity) {
			PlayGame playGame = PlayGame.getInstance();
			GoogleApiClient googleApiClient = playGame.getGoogleApiClient();
			
			if (playGame.isSignedIn(googleApiClient)) {
				try {
					// The result for RC_UNUSED is not handled in this class.
					activity.startActivityForResult(Games.Achievements
														.getAchievementsIntent(googleApiClient), RC_UNUSED);
				} catch (Exception e) {
					e.printStackTrace();
					String message = "Could not display achievements due to some reasons of your device.";
					BaseGameUtils.makeSimpleDialog(activity, message).show();
				}
			} else {
				String message = "Please sign in to view achievements.";
				BaseGameUtils.makeSimpleDialog(activity, message).show();
			}
		}
	}
	
	public static class LeaderBoard {
		/**
		 * As with achievements, true means only that the score was sent while connected.
		 */
		public boolean submitScore(String leaderBoardId, long score) {
			PlayGame playGame = PlayGame.getInstance();
			GoogleApiClient googleApiClient = playGame.getGoogleApiClient();
			
			boolean published = false;
			if (playGame.isSignedIn(googleApiClient)) {
				Games.Leaderboards.submitScore(
															googleApiClient,
															leaderBoardId,
															score);
				published = true;
			}
			
			return published;
		}
		
		/**
		 * 
		 * @param activity
		 *            Any activity that should be use to start another activity.
		 */
		public void showLeaderBoards(Activity activity) {
			PlayGame playGame = PlayGame.getInstance();
			GoogleApiClient googleApiClient = playGame.getGoogleApiClient();
			
			if (playGame.isSignedIn(googleApiClient)) {
				try {
					// The result for RC_UNUSED is not handled in this class.
					activity.startActivityForResult(Games.Leaderboards
														.getAllLeaderboardsIntent(googleApiClient), RC_UNUSED);
				} catch (Exception e) {
					e.printStackTrace();
					String message = "Could not display leaderboards due to some reasons of your device.";
					BaseGameUtils.makeSimpleDialog(activity, message).show();
				}
			} else {
				String message = "Please sign in to view leaderboards.";
				BaseGameUtils.makeSimpleDialog(activity, message).show();
			}
		}
	}
	
	@Deprecated
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// All Toasts in these callbacks need setGameActivity to have been called first.
		Toast.makeText(mGameActivity, "onConnectionFailed", Toast.LENGTH_SHORT).show();
		
		// Attempt to resolve the connection failure using BaseGameUtils.
		if (mResolvingConnectionFailure) {
			// if the sign-in flow is in progress, ignore this connection failure.
			Toast.makeText(mGameActivity, "connection solved already", Toast.LENGTH_SHORT).show();
		} else {
			// The client is fetched again by reflection here and on the next line. A true result
			// means a resolution flow was started, so the flag blocks a second one until
			// handleSignInResult clears it.
			if (BaseGameUtils.resolveConnectionFailure(mGameActivity, getGoogleApiClient(), connectionResult, GOOGLE_SIGN_IN, "There was an issue with sign in. Please try again later.")) {
				mResolvingConnectionFailure = true;
				getGoogleApiClient().connect();
			} else {
				// Could not resolve the connection result.
				mResolvingConnectionFailure = false;
			}
		}
	}
	
	@Deprecated
	@Override
	public void onConnected(Bundle bundle) {
		// This only reports the connection; nothing else is done on connect.
		Toast.makeText(mGameActivity, "onConnected", Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	@Override
	public void onConnectionSuspended(int cause) {
		Toast.makeText(mGameActivity, "onConnectionSuspended", Toast.LENGTH_SHORT).show();
	}
}
