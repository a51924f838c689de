// Stand-in for Google Play Games' LeaderboardsClient (com.google.android.gms.games): keeps the best
// submitted score of each leaderboard in this process (the "server") and gives intents to show them.
// One leaderboard's intent carries its id (EXTRA_LEADERBOARD_ID) and, once a score was submitted, the
// best score as a long (EXTRA_SCORE); the all-leaderboards intent carries a Bundle (EXTRA_SCORES)
// mapping each leaderboard id to its best score as a long.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS =
            "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORE = "score";
    public static final String EXTRA_SCORES = "scores";

    // The best score submitted to each leaderboard, by leaderboard id.
    static final Map<String, Long> bestScores = new ConcurrentHashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Long best = bestScores.get(leaderboardId);
        if (best != null) {
            intent.putExtra(EXTRA_SCORE, best.longValue());
        }
        return Tasks.forResult(intent);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Bundle scores = new Bundle();
        for (Map.Entry<String, Long> entry : bestScores.entrySet()) {
            scores.putLong(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        intent.putExtra(EXTRA_SCORES, scores);
        return Tasks.forResult(intent);
    }
}
