// Stand-in for Google Play Games' Games entry point: exposes the leaderboard stand-in.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
