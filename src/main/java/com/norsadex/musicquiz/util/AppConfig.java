package com.norsadex.musicquiz.util;

import android.os.Environment;

/**
 * Where the game server is, where shared screenshots go, and the request's key names (set by
 * MainApplication at start).
 */
public class AppConfig {
    /** The game server; the stand-in in stubs/gameserver listens here on this machine. */
    public static String SERVER_URL = "http://localhost:8765/api";
    /**
     * This path is computed once, when the class first loads, under the external storage root.
     * Shared screenshots are written into this folder.
     */
    public static final String IMAGE_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicQuiz";

    /**
     * These stay null until they are set at start. RequestBuilder uses the three key fields as
     * JSON names and puts appKey under "key".
     */
    public static String appKey;
    public static String timeKey;
    public static String pkKey;
    public static String actionKey;
}
