/*
 * Drives the 90s multiple-choice screen against the test game server. open stores the coin
 * balance, starts the screen and waits for the five questions to be saved. shown and option work
 * out which stored question and which option are on screen by comparing texts. until advances the
 * paused clock step by step while animations and popups run, and help taps an entry of the help
 * menu. The tests check coins, level and option visibility after right answers, wrong answers,
 * eliminate and skip.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsadex.musicquiz.activities.PlayMusic90sActivity;
import com.norsadex.musicquiz.database.MusicQuizDao;
import com.norsadex.musicquiz.model.QuestionItem;
import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.CoinPreferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The 90s multiple-choice quiz: answering, and the help menu's eliminate and skip. */
public class ChoiceQuizTest extends AppTestBase {
    /**
     * The two arrays share indexes, so ROWS[i] is the tappable row that holds the option text
     * TEXTS[i], and index 0 to 4 is option A to E.
     */
    private static final int[] ROWS = {R.id.lnl_a, R.id.lnl_b, R.id.lnl_c, R.id.lnl_d, R.id.lnl_e};
    private static final int[] TEXTS = {R.id.tv_ans_a, R.id.tv_ans_b, R.id.tv_ans_c, R.id.tv_ans_d, R.id.tv_ans_e};

    private PlayMusic90sActivity quiz;
    private CoinPreferences prefs;

    /**
     * The coins are stored before the activity is built, so the screen reads that balance when it
     * starts.
     */
    private void open(int coins) throws Exception {
        prefs = CoinPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setScore(coins);
        quiz = Robolectric.buildActivity(PlayMusic90sActivity.class,
                quizIntent(PlayMusic90sActivity.class, "90s", 2)).setup().get();
        // The stored version for type 2 becomes 1 once the question list has been downloaded and
        // saved. This waits for that background work.
        waitFor(() -> prefs.getVersion(2) == 1);
        // Unpaused, Robolectric's choreographer moves the clock on each frame itself, so one idle
        // runs a whole animation chain to its end; paused, each idleFor shows one stage.
        ShadowChoreographer.setPaused(true);
        // The test server's 90s category holds five questions, and the other tests rely on that
        // count.
        assertEquals(5, MusicQuizDao.getInstance(quiz).countEntries(2));
    }

    /** Moves the clock frame by frame (bounded) until the condition holds. */
    private void until(Callable<Boolean> condition) throws Exception {
        // At most 200 steps of 50 ms, about 10 seconds of app time. The assert below fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    private int background(View view) {
        // Returns the drawable resource the row's background was created from. The tests use it to
        // tell the selected, right and failed states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /** The stored question shown now. */
    private QuestionItem shown() {
        // Question ids 1 to 5 cover the whole stored list. The question is matched by its text,
        // since the screen shows no id.
        for (int id = 1; id <= 5; id++) {
            QuestionItem q = MusicQuizDao.getInstance(quiz).getQuestionById(id);
            if (q.getQuestion().equals(text(R.id.tv_question))) return q;
        }
        throw new AssertionError("no stored question shown");
    }

    /** Index of the right (or, with right false, the first wrong) option on screen. */
    private int option(boolean right) {
        String correct = shown().getCorrect();
        for (int i = 0; i < 5; i++) {
            // Comparing the equality result with right returns the first option that equals the
            // correct answer when right is true, and the first one that differs when right is
            // false.
            if (text(TEXTS[i]).equals(correct) == right) return i;
        }
        throw new AssertionError();
    }

    private void help(int position) {
        quiz.findViewById(R.id.btn_help).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // Builds the row view from the adapter so the click passes a real item view. Position 0 is
        // eliminate and position 1 is skip.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    private boolean refused() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A refused help request shows a popup titled "oops!", which this checks on the latest
        // dialog.
        return d.isShowing() && ((TextView) d.findViewById(R.id.tv_title_popup)).getText().equals("oops!");
    }

    @Test
    public void rightAnswersPayAndMoveOnThroughEveryQuestion() throws Exception {
        // A new list starts again at level 1, whatever level was stored before.
        CoinPreferences.getInstance(RuntimeEnvironment.getApplication()).setLevel(2, 4);
        // Each right answer should add 30 coins and one level. After the third one, for example,
        // the score should be 100 + 90 = 190 and the stored level 4.
        open(100);
        assertEquals("1", text(R.id.tv_level));
        Set<String> seen = new HashSet<>();
        // Keeps answering until all five questions have been seen. The limit of 60 stops the loop
        // if questions repeat forever.
        for (int n = 1; seen.size() < 5 && n < 60; n++) {
            QuestionItem q = shown();
            seen.add(q.getQuestion());
            final View row = quiz.findViewById(ROWS[option(true)]);
            row.performClick();
            assertEquals(R.drawable.bg_result_selected, background(row));
            // Both the first and the last row must be disabled, so no second answer can be given
            // while the result animates.
            until(() -> !quiz.findViewById(R.id.lnl_a).isEnabled() && !quiz.findViewById(R.id.lnl_e).isEnabled());
            until(() -> background(row) == R.drawable.bg_result_right);
            until(() -> ShadowDialog.getLatestDialog().isShowing());
            Dialog next = ShadowDialog.getLatestDialog();
            assertEquals(q.getCorrect(), ((TextView) next.findViewById(R.id.tv_ans)).getText().toString());
            assertEquals(100 + 30 * n, prefs.getScore());
            assertEquals(1 + n, prefs.getLevel(2));

            // The positive button of the result popup loads the next question, after which the
            // level label and enabled rows are checked.
            next.findViewById(R.id.btn_positive).performClick();
            assertNotEquals(q.getQuestion(), shown().getQuestion());
            assertEquals("" + (1 + n), text(R.id.tv_level));
            assertTrue(quiz.findViewById(ROWS[option(false)]).isEnabled());
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void correctAnswerSentApartFromFiveWrongOnesIsOfferedAndJudgedRight() throws Exception {
        // Takes the 90s category (index 1) and replaces any of its five incorrect options that
        // equals the correct answer with "None of them". The right text then arrives only in the
        // correct field.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(GameServer.DEFAULT_DATA)), "UTF-8"));
        JSONArray questions = data.getJSONArray("categories").getJSONObject(1).getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONArray options = questions.getJSONObject(i).getJSONArray("incorrect");
            for (int k = 0; k < 5; k++) {
                if (options.getString(k).equals(questions.getJSONObject(i).getString("correct"))) options.put(k, "None of them");
            }
        }
        Path dir = Files.createTempDirectory("quiz");
        // The placeholder image is copied next to the new data file so the server can still serve
        // question images from that directory.
        Files.copy(Paths.get("stubs/gameserver/placeholder.png"), dir.resolve("placeholder.png"));
        Files.write(dir.resolve("questions.json"), data.toString().getBytes("UTF-8"));
        server.stop();
        // Port 0 lets the system pick a free port, and the url is taken from the running server.
        server = new GameServer(0, dir.resolve("questions.json").toString()).start();
        AppConfig.SERVER_URL = server.url();

        open(100);
        final View row = quiz.findViewById(ROWS[option(true)]);
        row.performClick();
        // 130 is the starting 100 coins plus 30 for one right answer.
        until(() -> prefs.getScore() == 130);
    }

    @Test
    public void wrongAnswerShowsPopupAndCloses() throws Exception {
        // A wrong answer should mark the row as failed, show the popup, then close the screen on
        // its own, leaving coins and level unchanged.
        open(100);
        final View row = quiz.findViewById(ROWS[option(false)]);
        row.performClick();
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.bg_result_failed, background(row));
        ArrayList<View> popup = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(popup, "Wrong answer!", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, popup.size());
        until(() -> quiz.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, prefs.getScore());
        assertEquals(1, prefs.getLevel(2));
    }

    @Test
    public void eliminateHidesOnlyWrongOptionsAndChargesEachRemoval() throws Exception {
        // Each eliminate costs 50 coins and hides one more wrong option, up to all four. The fifth
        // try hides and charges nothing, so n = 5 still expects 4 hidden rows and 250 - 200 = 50
        // coins.
        open(250);
        int right = option(true);
        for (int n = 1; n <= 5; n++) {
            help(0);
            int hidden = 0;
            for (int i = 0; i < 5; i++) {
                if (quiz.findViewById(ROWS[i]).getVisibility() != View.VISIBLE) hidden++;
            }
            assertEquals(Math.min(n, 4), hidden);
            assertEquals(View.VISIBLE, quiz.findViewById(ROWS[right]).getVisibility());
            assertEquals(250 - 50 * Math.min(n, 4), prefs.getScore());
        }
        assertEquals("50", text(R.id.tv_scores));
    }

    @Test
    public void skipMovesOnTooFewCoinsAreRefusedAndLevelStays() throws Exception {
        // Skipping costs 120 coins, leaving 10 of 130, and adds a level. With only 10 coins left,
        // both a second skip and an eliminate (50) are refused.
        open(130);
        QuestionItem first = shown();
        help(1);
        assertEquals(10, prefs.getScore());
        assertEquals(2, prefs.getLevel(2));
        assertEquals("2", text(R.id.tv_level));
        assertNotEquals(first.getQuestion(), shown().getQuestion());

        help(1);
        assertTrue(refused());
        assertEquals(2, prefs.getLevel(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        help(0);
        assertTrue(refused());
        for (int i : ROWS) assertEquals(View.VISIBLE, quiz.findViewById(i).getVisibility());
        assertEquals(10, prefs.getScore());

        // The version stored as 1 by the first visit is still in place, so open returns at once
        // without waiting for a download.
        open(10); // a second visit shows the stored level and a stored question, no new download
        assertEquals("2", text(R.id.tv_level));
        assertEquals("10", text(R.id.tv_scores));
        shown();
    }
}
