/*
 * Sends leaderboard scores and opens the leaderboard screen through the main activity's Google API
 * client. Each public call first runs signIn, which starts a connection when none exists, and acts
 * only if the client reports connected at that moment.
 */
package com.norsadex.musicquiz.util;

import com.google.android.gms.games.Games;
import com.norsadex.musicquiz.activities.MainActivity;

/**
 * The Play Games leaderboard, through the main screen's Google API client; signs in first when
 * the client is not connected yet.
 */
public class GameServices {
    /**
     * The request code for the leaderboard screen, so its result can be told apart from the
     * sign-in result code in GameHelper.
     */
    public static final int REQUEST_LEADERBOARD = 9002;

    private final MainActivity activity;

    public GameServices(MainActivity activity) {
        this.activity = activity;
    }

    private boolean signIn() {
        // GoogleApiClient.connect returns before the connection completes, so a call made while
        // disconnected usually sees false below and skips its action.
        if (!activity.isConnected()) {
            activity.getGameHelper().start(activity);
        }
        return activity.isConnected();
    }

    public void submitScore(String leaderboardId, int score) {
        if (signIn()) {
            // Runs only when the client is already connected.
            Games.Leaderboards.submitScore(activity.getGoogleApiClient(), leaderboardId, score);
        }
    }

    public void showLeaderboard(String leaderboardId) {
        if (signIn()) {
            // The screen's result comes back to the main activity with REQUEST_LEADERBOARD.
            activity.startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(activity.getGoogleApiClient(), leaderboardId),
                    REQUEST_LEADERBOARD);
        }
    }
}
