// Stand-in for Google Play Games services: achievements and leaderboard scores are kept in memory per player client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final class GamesOptions implements Api.ApiOptions.Optional {
	}

	public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");

	public interface Achievements {
		void unlock(GoogleApiClient client, String id);

		void increment(GoogleApiClient client, String id, int numSteps);

		Intent getAchievementsIntent(GoogleApiClient client);

		/** Steps reached (1 once unlocked); 0 when nothing was sent. */
		int getSteps(GoogleApiClient client, String id);
	}

	public interface Leaderboards {
		void submitScore(GoogleApiClient client, String leaderboardId, long score);

		Intent getAllLeaderboardsIntent(GoogleApiClient client);
	}

	private static final Map<String, Integer> steps = new HashMap<String, Integer>();
	private static final Map<String, Long> scores = new HashMap<String, Long>();

	public static final Achievements Achievements = new Achievements() {
		public void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			synchronized (steps) {
				Integer n = steps.get(key(client, id));
				steps.put(key(client, id), n == null ? 1 : Math.max(n, 1));
			}
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			synchronized (steps) {
				Integer n = steps.get(key(client, id));
				// No cap at the achievement's total steps, which the service applies.
				steps.put(key(client, id), (n == null ? 0 : n) + numSteps);
			}
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public int getSteps(GoogleApiClient client, String id) {
			synchronized (steps) {
				Integer n = steps.get(key(client, id));
				return n == null ? 0 : n;
			}
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			synchronized (scores) {
				Long best = scores.get(key(client, leaderboardId));
				// Keeps only the highest score; the service follows each board's sort order,
				// lower-is-better too.
				if (best == null || score > best) {
					scores.put(key(client, leaderboardId), score);
				}
			}
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	};

	private Games() {
	}

	private static String key(GoogleApiClient client, String id) {
		return System.identityHashCode(client) + "/" + id;
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
