/*
 * Checks the main menu: how it is reached from the splash screen, which quiz screens its category
 * buttons start and with which extras, and how sharing, the leaderboard, the sound and music
 * switches, the ad manager and the game connection follow its lifecycle. It also covers the stored
 * list configuration: a bad or unreadable one brings up a dialog and blocks the categories, and
 * the retry button reads the configuration again.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.norsadex.musicquiz.activities.MainActivity;
import com.norsadex.musicquiz.activities.PlayMusic80sActivity;
import com.norsadex.musicquiz.activities.PlayMusic90sActivity;
import com.norsadex.musicquiz.activities.SplashActivity;
import com.norsadex.musicquiz.util.CoinPreferences;

import java.time.Duration;

import loveplayer.ads.crypto.Codec;
import loveplayer.ads.manager.AdManager;
import loveplayer.ads.util.AdsInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    /** Runs the splash against the server and opens the main menu with the Intent it gave. */
    private ActivityController<MainActivity> openMenu() throws Exception {
        // The splash must finish before its started Intent is read; the menu is then built from
        // that exact Intent, so it gets whatever extras the splash passed.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static int icon(Activity a, int id) {
        // Gives the resource id of the button's current drawable, which tells the on and off icons
        // apart.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryButtonsOpenQuizScreensWithExtras() throws Exception {
        // submittedScores is static and outlives a single test, so it is cleared to count only
        // this menu's submission.
        Leaderboards.submittedScores.clear();
        MainActivity main = openMenu().get();
        assertTrue(((MainApplication) main.getApplication()).isStarted() && AdsInitializer.isInitialized());
        // Opening the menu submits the score 100 under that leaderboard id.
        assertEquals(100L, (long) Leaderboards.submittedScores.get("YOUR_LEADERBOARD_ID"));

        main.findViewById(R.id.btn_80s).performClick();
        Intent i80 = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayMusic80sActivity.class.getName(), i80.getComponent().getClassName());
        // Extras are joined as cat, type, version and apiVer: the 80s button sends type 1, the 90s
        // button type 2, and both send version 1 and apiVer 1.
        assertEquals("80s 1 1 1", i80.getStringExtra("cat") + " " + i80.getIntExtra("type", 0) + " "
                + i80.getIntExtra("version", 0) + " " + i80.getIntExtra("apiVer", -1));

        main.findViewById(R.id.btn_90s).performClick();
        Intent i90 = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayMusic90sActivity.class.getName(), i90.getComponent().getClassName());
        assertEquals("90s 2 1 1", i90.getStringExtra("cat") + " " + i90.getIntExtra("type", 0) + " "
                + i90.getIntExtra("version", 0) + " " + i90.getIntExtra("apiVer", -1));
    }

    @Test
    public void shareRankAndGameConnectionFollowTheScreen() throws Exception {
        ActivityController<MainActivity> controller = openMenu();
        MainActivity main = controller.get();

        main.findViewById(R.id.btn_share).performClick();
        // The share goes through a chooser, so the real share Intent is its EXTRA_INTENT; its text
        // is the app URL string followed by the package name.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.application_url) + main.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.btn_rank).performClick();
        // The rank button starts for a result, so its Intent is read from the for-result queue,
        // not from getNextStartedActivity.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Pausing pauses the ads; after stop, the connection is gone within one simulated second.
        controller.pause();
        assertTrue(AdManager.getInstance(main).isPaused());
        controller.stop();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.isConnected());
        // Restart does not reconnect at once: the connection returns only after 600 more simulated
        // ms, and resume unpauses the ads.
        controller.restart();
        assertFalse(main.isConnected());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(main.isConnected());
        controller.resume();
        assertFalse(AdManager.getInstance(main).isPaused());
    }

    @Test
    public void switchesAreStoredAndShownAfterResumeAndBackExits() throws Exception {
        ActivityController<MainActivity> controller = openMenu();
        MainActivity main = controller.get();
        CoinPreferences prefs = CoinPreferences.getInstance(main);

        // Each click flips a stored switch; one click each leaves sound and music off, and the
        // icons follow.
        main.findViewById(R.id.btn_sound).performClick();
        main.findViewById(R.id.btn_music).performClick();
        assertFalse(prefs.isSoundOn() || prefs.isMusicOn());
        assertEquals(R.drawable.ic_sound_off, icon(main, R.id.btn_sound));
        assertEquals(R.drawable.ic_musicoff, icon(main, R.id.btn_music));

        // the quiz settings switch music on again while the menu is behind them
        controller.pause().stop();
        // A switch changed in storage while the menu is stopped must show on resume, so the icons
        // are re-read from storage rather than kept from the clicks.
        prefs.setMusicOn(true);
        controller.restart().resume();
        assertEquals(R.drawable.ic_sound_off, icon(main, R.id.btn_sound));
        assertEquals(R.drawable.ic_musicon, icon(main, R.id.btn_music));

        // Back does not finish the screen directly: it shows an exit dialog, and only its positive
        // button finishes the screen.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing() && !main.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongSizeListShowsLostConnectionAndRetryReadsConfigAgain() throws Exception {
        CoinPreferences prefs = CoinPreferences.getInstance(openMenu().get());
        // The working configuration is kept to restore later; the replacement wraps a ver 1 list
        // with a one-entry data_list in the encoded data field.
        String good = prefs.getConfig();
        prefs.saveConfig("{\"data\":\"" + Codec.encode("{\"ver\":1,\"data_list\":[{}]}") + "\"}");

        // A new menu reads the stored configuration on creation and shows the dialog at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());

        // Restoring the good configuration before pressing retry shows that retry reads storage
        // again: the dialog closes and the 90s button works.
        prefs.saveConfig(good);
        lost.findViewById(R.id.btn_positive).performClick();
        assertFalse(lost.isShowing());
        main.findViewById(R.id.btn_90s).performClick();
        assertEquals(PlayMusic90sActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableOrMissingStoredListShowsLostConnectionAndCategoriesOpenNothing() throws Exception {
        CoinPreferences prefs = CoinPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Unparsable text brings up the dialog when the menu opens; "{}" parses but holds no list,
        // so no dialog appears until a category is tapped.
        for (String stored : new String[]{"not json", "{}"}) {
            prefs.saveConfig(stored);
            // Clears the recorded dialog so one from the previous round or test is not taken for
            // this one.
            ShadowDialog.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(stored.equals("not json"), ShadowDialog.getLatestDialog() != null);
            main.findViewById(R.id.btn_80s).performClick();
            main.findViewById(R.id.btn_90s).performClick();
            // Neither category starts an activity, and in both cases a dialog is showing
            // afterwards.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
