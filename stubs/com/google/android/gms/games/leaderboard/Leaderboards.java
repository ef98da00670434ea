// Stand-in for Google Play Games' Leaderboards: keeps submitted scores in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Leaderboards {

    /** Best score submitted so far, per leaderboard id. */
    public static final Map<String, Long> submittedScores = new ConcurrentHashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        requireConnected(client);
        Long best = submittedScores.get(leaderboardId);
        // This always treats a larger score as better, whereas a Play Games leaderboard can be set
        // so that smaller scores rank higher.
        if (best == null || score > best) {
            submittedScores.put(leaderboardId, score);
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        requireConnected(client);
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
        intent.putExtra("leaderboardId", leaderboardId);
        return intent;
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
