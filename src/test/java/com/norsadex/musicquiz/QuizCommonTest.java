/*
 * Robolectric tests that drive the 90s quiz screen, and once the 80s one, through coin claims, the
 * settings dialog and the lost-connection dialog. Each test opens the screen through open, which
 * first resets the stored score to 100. The lost-connection cases break the game server in several
 * ways: it is stopped, the URL points elsewhere, a reply has empty data, a reply is not JSON, a
 * reply has no questions, or there is no network. Every one of them expects the same
 * ConfirmDialog.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsadex.musicquiz.activities.PlayMusic80sActivity;
import com.norsadex.musicquiz.activities.PlayMusic90sActivity;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.CoinPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import loveplayer.ads.crypto.Codec;
import loveplayer.ads.manager.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuizCommonTest extends AppTestBase {
    /**
     * The tests rely on this store holding the same values the screens read and write: coins a
     * screen pays appear here, and a score set here shows on the screen after resume.
     */
    private final CoinPreferences prefs = CoinPreferences.getInstance(RuntimeEnvironment.getApplication());

    /** Opens the 90s screen as the main menu does, with the given category. */
    private ActivityController<PlayMusic90sActivity> open(String cat) {
        prefs.setScore(100);
        // The last argument is 2 here and 1 for the 80s screen, the same number the tests pass to
        // prefs.getVersion; setup() runs create, start and resume.
        return Robolectric.buildActivity(PlayMusic90sActivity.class,
                quizIntent(PlayMusic90sActivity.class, cat, 2)).setup();
    }

    /** Waits for the lost-connection dialog (the only ConfirmDialog these screens show here). */
    private static Dialog lostDialog() throws Exception {
        // isShowing is checked too because a dismissed dialog still counts as the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String coins(PlayMusic90sActivity quiz) {
        // "150 150" means both the stored score and the tv_scores text are 150; "150 100" would
        // mean the screen did not refresh.
        return prefs.getScore() + " " + ((TextView) quiz.findViewById(R.id.tv_scores)).getText();
    }

    /** Opens the add-coin dialog, presses the button; the balance stored and shown after. */
    private String claim(PlayMusic90sActivity quiz, int button) {
        quiz.findViewById(R.id.btn_add_coin).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return coins(quiz);
    }

    @Test
    public void adAndVideoPayOnceEveryFiveMinutes() throws Exception {
        PlayMusic90sActivity quiz = open("90s").get();
        // Waits until version 1 is stored for quiz 2, so loading has finished before any coin is
        // claimed.
        waitFor(() -> prefs.getVersion(2) == 1);
        assertEquals("100 100", coins(quiz));

        // The ad pays 50: 100 + 50 = 150.
        assertEquals("150 150", claim(quiz, R.id.myTextViewShowAds));
        assertEquals(1, AdManager.getInstance(quiz).getShownCount());
        // A second claim at once pays nothing and shows the wait toast; the pattern accepts 4 or
        // 5, so how the remaining time is rounded does not matter.
        assertEquals("150 150", claim(quiz, R.id.myTextViewShowAds));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Please wait [45] more minutes"));
        assertEquals(1, AdManager.getInstance(quiz).getShownCount());

        assertEquals("230 230", claim(quiz, R.id.myTextViewWatchVideo));
        assertEquals("You got 80 coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("230 230", claim(quiz, R.id.myTextViewWatchVideo));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Please wait [45] more minutes"));

        // the screen counts on from the new balance: skipping a level costs 120
        ShadowDialog.getLatestDialog().dismiss();
        // Help menu item 1 takes 230 - 120 = 110.
        quiz.findViewById(R.id.btn_help).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        assertEquals("110 110", coins(quiz));
    }

    @Test
    public void settingsSwitchesAndBalanceOnResume() throws Exception {
        // Music is off and sound stays as stored, so the two toggles start in different states and
        // swapped ids would fail the check below.
        prefs.setMusicOn(false);
        ActivityController<PlayMusic90sActivity> controller = open("90s");
        PlayMusic90sActivity quiz = controller.get();
        quiz.findViewById(R.id.btn_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ToggleButton sound = (ToggleButton) settings.findViewById(R.id.btn_sound);
        ToggleButton music = (ToggleButton) settings.findViewById(R.id.btn_music);
        assertTrue(sound.isChecked() && !music.isChecked());

        // Each click flips one toggle and stores the new value at once: sound goes from on to off,
        // music from off to on.
        sound.performClick();
        music.performClick();
        assertTrue(!prefs.isSoundOn() && prefs.isMusicOn());

        // Between the rate and exit clicks exactly one CLICK event is logged.
        int clicks = Analytics.getInstance(quiz).count(Analytics.EventType.CLICK);
        settings.findViewById(R.id.btn_rate).performClick();
        // Robolectric records the started intent instead of opening the store, so it can be read
        // back here.
        Intent store = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + quiz.getPackageName(),
                store.getAction() + " " + store.getData());
        controller.pause();
        settings.findViewById(R.id.btn_exit).performClick();
        assertFalse(settings.isShowing());
        assertEquals(clicks + 1, Analytics.getInstance(quiz).count(Analytics.EventType.CLICK));
        prefs.setScore(70);
        // The score changed while the screen was paused is what it shows after resume, so the
        // screen reads the balance again on resume.
        controller.resume();
        assertEquals("70 70", coins(quiz));
    }

    @Test
    public void lostConnectionRetryLoadsQuestions() throws Exception {
        // The server is restarted on this same port, so the URL the app already holds works again
        // when retry is pressed.
        int port = server.getPort();
        server.stop();
        final PlayMusic90sActivity quiz = open("90s").get();
        Dialog lost = lostDialog();

        server = new gameserver.GameServer(port).start();
        lost.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> prefs.getVersion(2) == 1);
        assertFalse(lost.isShowing());
        // Non-empty question text shows that the retried load reached the screen, not just that
        // the dialog closed.
        assertFalse(((TextView) quiz.findViewById(R.id.tv_question)).getText().toString().isEmpty());
    }

    @Test
    public void emptyDataBadReplyAndLostNetworkShowTheDialog() throws Exception {
        open("70s");
        lostDialog();
        // An image path answers with PNG bytes or a 404 text, never the JSON envelope the app
        // expects.
        AppConfig.SERVER_URL = server.url().replace("/api", "/images/jump.png");
        open("90s");
        lostDialog();

        AppConfig.SERVER_URL = server.url();
        PlayMusic90sActivity quiz = open("90s").get();
        waitFor(() -> prefs.getVersion(2) == 1);
        // With no active network, the connectivity broadcast makes an already loaded screen show
        // the dialog as well.
        shadowOf((ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        quiz.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        lostDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void replyWithoutQuestionListShowsTheDialogOnBothQuizzes() throws Exception {
        // A well-formed envelope whose payload has a version but no data_list; the handler sends
        // it for every request, whatever the action.
        final byte[] reply = ("{\"data\":\"" + Codec.encode("{\"ver\":1}") + "\"}").getBytes("UTF-8");
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/api", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        bare.start();
        AppConfig.SERVER_URL = "http://localhost:" + bare.getAddress().getPort() + "/api";
        try {
            open("90s");
            lostDialog();
            // The 80s screen, quiz number 1, must react to the same reply.
            Robolectric.buildActivity(PlayMusic80sActivity.class, quizIntent(PlayMusic80sActivity.class, "80s", 1)).setup();
            lostDialog();
        } finally {
            bare.stop(0);
        }
    }
}
