/*
 * Robolectric tests of the splash screen's start-up. With the game server up, the splash finishes,
 * starts MainActivity and leaves first-start defaults stored. With the server down, it stays open
 * behind a dialog, and its retry button carries on to the main menu once the server runs again.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.norsadex.musicquiz.activities.MainActivity;
import com.norsadex.musicquiz.activities.SplashActivity;
import com.norsadex.musicquiz.util.CoinPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartReachesMainMenuWithDefaults() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());

        // Robolectric does not launch the next activity; it records the intent, which is read back
        // here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        CoinPreferences prefs = CoinPreferences.getInstance(splash);
        // The stored config text contains "data", as the game server's reply envelope does.
        assertTrue(prefs.getConfig().contains("data"));
        assertEquals(100, prefs.getScore());
        assertEquals(1, prefs.getLevel(1));
        assertEquals(1, prefs.getLevel(2));
        assertTrue(prefs.isSoundOn() && prefs.isMusicOn());
    }

    @Test
    public void serverDownShowsLostConnectionAndRetryGoesOn() throws Exception {
        int port = server.getPort();
        server.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The splash does not finish while the dialog shows; it waits for the player.
        assertTrue(!splash.isFinishing());

        // The server comes back on the same port, so retry reaches it at the URL already in use.
        server = new gameserver.GameServer(port).start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
