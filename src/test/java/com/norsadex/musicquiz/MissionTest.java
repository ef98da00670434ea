/*
 * Exercises timed missions launched from the 80s and 90s play screens: a ten-minute countdown kept
 * in preferences, a 100-coin reward, a cooldown shown on the play screen's btn_time, buying more
 * time, and skipping the mission question. The prefs field is set by play() and then read by
 * helpers and assertions, so play() must run before mission() results are checked or answer80s()
 * is called. Time moves only through clock() and looper idling on the simulated clock. Stored
 * mission times are in milliseconds and are compared with a tolerance of up to 1.5 seconds.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsadex.musicquiz.activities.MissionMusic80sActivity;
import com.norsadex.musicquiz.activities.MissionMusic90sActivity;
import com.norsadex.musicquiz.activities.PlayMusic80sActivity;
import com.norsadex.musicquiz.activities.PlayMusic90sActivity;
import com.norsadex.musicquiz.database.MusicQuizDao;
import com.norsadex.musicquiz.util.CoinPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MissionTest extends AppTestBase {
    /**
     * Preferences fetched by the latest play(); coin, level, mission and timer reads all go
     * through it.
     */
    private CoinPreferences prefs;

    private static void clock(long seconds) {
        // Advances the simulated main-thread clock and runs every task due in that span, so
        // countdown ticks and delayed dialogs fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View view(Activity a, String name) {
        // Finds a view by an id name built at run time, e.g. "tv_sug_" + 3 gives tv_sug_3.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles after the click so dialogs and screens it started are in place before the next
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the play screen as the main menu does, waits for its list, and returns it. */
    private <T extends Activity> ActivityController<T> play(Class<T> cls, String cat, int type) throws Exception {
        // type selects the list, 1 for the 80s screen and 2 for the 90s one; the wait ends when
        // that list's stored version reads 1.
        ActivityController<T> c = Robolectric.buildActivity(cls, quizIntent(cls, cat, type)).setup();
        prefs = CoinPreferences.getInstance(c.get());
        waitFor(() -> prefs.getVersion(type) == 1);
        return c;
    }

    /** Clicks btn_mission (or btn_time) on the play screen and opens the mission screen it starts. */
    private static <T extends Activity> ActivityController<T> mission(Activity play, int button, Class<T> cls) {
        play.findViewById(button).performClick();
        // Builds the mission from the Intent the play screen started, so it sees the same extras;
        // the class check fails the test if the button started something else.
        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup();
    }

    private void answer80s(Activity m) {
        // Three simulated seconds let the mission screen lay out its tiles before typing.
        clock(3);
        // The answer is upper-cased before matching; each letter clicks the first visible tile
        // among tv_sug_1 to tv_sug_20 with that text.
        for (char letter : MusicQuizDao.getInstance(m).getMusicById(prefs.getMission(1)).getAnsChar().toUpperCase().toCharArray()) {
            for (int i = 1; i <= 20; i++) {
                TextView tile = (TextView) view(m, "tv_sug_" + i);
                if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals("" + letter)) {
                    tile.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void mission80sCountsDownPaysOnRightAnswerThenCooldownShowsAndEnds() throws Exception {
        ActivityController<PlayMusic80sActivity> pc = play(PlayMusic80sActivity.class, "80s", 1);
        PlayMusic80sActivity play = pc.get();
        prefs.setScore(50);
        MissionMusic80sActivity m = mission(play, R.id.btn_mission, MissionMusic80sActivity.class).get();
        // The mission draws a stored number of at least 1 that differs from the current play
        // level.
        assertTrue(prefs.getMission(1) >= 1 && prefs.getMission(1) != prefs.getLevel(1));
        clock(2);
        // Two seconds in, the display reads 09:5x and the stored remainder is about 600000 - 2500
        // = 597500 ms; the progress bar mirrors that stored value.
        assertTrue(text(m, R.id.tv_mission_time).matches("09:5."));
        assertEquals(597500, prefs.getMissionTime(1), 1500);
        assertEquals(prefs.getMissionTime(1), ((ProgressBar) m.findViewById(R.id.progress_time)).getProgress());

        answer80s(m);
        // The right answer pays 100 coins: 50 to 150.
        assertEquals(150, prefs.getScore());
        assertTrue(rewardShowing());
        // Eleven minutes later the reward dialog is still the latest one, so no timeout dialog has
        // replaced it.
        clock(11 * 60);
        assertTrue(rewardShowing());
        // Confirming closes the mission and clears the stored mission number to 0.
        click(dialog(), R.id.btn_positive);
        assertTrue(m.isFinishing());
        assertEquals(0, prefs.getMission(1));

        // After a pause and resume, the play screen hides the mission button and shows btn_time
        // disabled, with its disabled background.
        pc.pause().resume();
        TextView time = play.findViewById(R.id.btn_time);
        assertEquals(View.GONE, play.findViewById(R.id.btn_mission).getVisibility());
        assertFalse(time.isEnabled());
        assertEquals(R.drawable.btn_time_disable, shadowOf(time.getBackground()).getCreatedFromResId());
        clock(60);
        // After 60 s the cooldown reads 29:00 or 28:5x and its stored value is under 1740500 ms,
        // just above 29 minutes; thirty more minutes end it and bring the mission button back.
        assertTrue(time.getText().toString().matches("29:00|28:5.") && prefs.getCooldownTime(1) < 1740500);
        clock(30 * 60);
        assertEquals(View.VISIBLE, play.findViewById(R.id.btn_mission).getVisibility());
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void mission90sPaysOnRightAnswerAndStopsTheClock() throws Exception {
        PlayMusic90sActivity play = play(PlayMusic90sActivity.class, "90s", 2).get();
        MissionMusic90sActivity m = mission(play, R.id.btn_mission, MissionMusic90sActivity.class).get();
        // Looks up the correct answer text from the stored question number, scans rows a to e and
        // clicks the row whose text matches.
        String correct = MusicQuizDao.getInstance(m).getQuestionById(prefs.getMission(2)).getCorrect();
        for (String row : new String[]{"a", "b", "c", "d", "e"}) {
            if (((TextView) view(m, "tv_ans_" + row)).getText().toString().equals(correct)) {
                view(m, "lnl_" + row).performClick();
            }
        }
        clock(3);
        // 100 coins are paid, and closing the reward clears both the mission number and its stored
        // time to 0.
        assertEquals(100, prefs.getScore());
        assertTrue(rewardShowing());
        clock(11 * 60);
        assertTrue(rewardShowing());
        click(dialog(), R.id.btn_positive);
        assertTrue(m.isFinishing());
        assertEquals(0, prefs.getMission(2));
        assertEquals(0, prefs.getMissionTime(2));
    }

    @Test
    public void leavingTheMissionKeepsItsTimeAndBtnTimeReopensIt() throws Exception {
        ActivityController<PlayMusic80sActivity> pc = play(PlayMusic80sActivity.class, "80s", 1);
        ActivityController<MissionMusic80sActivity> mc = mission(pc.get(), R.id.btn_mission, MissionMusic80sActivity.class);
        int number = prefs.getMission(1);
        // Five open seconds leave about 595000 ms; while paused the stored time does not move, so
        // the further 60 s change nothing.
        clock(5);
        mc.pause();
        clock(60);
        int left = prefs.getMissionTime(1);
        assertEquals(595000, left, 1500);
        mc.resume();
        clock(1);
        // After resume the countdown runs again: one more second takes about 1000 ms off.
        assertEquals(left - 1000, prefs.getMissionTime(1), 1000);
        mc.get().onBackPressed();
        mc.pause().stop().destroy();

        // Back plus destroy leave the mission pending: the play screen shows btn_time enabled and
        // keeps counting the same remainder down, to about 590000 ms four seconds later.
        pc.pause().resume();
        TextView time = pc.get().findViewById(R.id.btn_time);
        assertTrue(time.isEnabled() && time.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.btn_time, shadowOf(time.getBackground()).getCreatedFromResId());
        clock(4);
        assertEquals(590000, prefs.getMissionTime(1), 1500);
        // btn_time reopens the same mission number, resuming from the stored time instead of
        // restarting at ten minutes.
        MissionMusic80sActivity again = mission(pc.get(), R.id.btn_time, MissionMusic80sActivity.class).get();
        assertEquals(number, prefs.getMission(1));
        clock(1);
        assertEquals(589000, prefs.getMissionTime(1), 1500);
        assertTrue(text(again, R.id.tv_mission_time).matches("09:4."));
    }

    @Test
    public void reopeningThe90sMissionShowsItsStoredQuestion() throws Exception {
        ActivityController<PlayMusic90sActivity> pc = play(PlayMusic90sActivity.class, "90s", 2);
        ActivityController<MissionMusic90sActivity> mc = mission(pc.get(), R.id.btn_mission, MissionMusic90sActivity.class);
        int number = prefs.getMission(2);
        clock(5);
        mc.get().onBackPressed();
        mc.pause().stop().destroy();
        pc.pause().resume();
        // The reopened 90s mission loads its question from the stored number, so its text matches
        // the database entry.
        MissionMusic90sActivity again = mission(pc.get(), R.id.btn_time, MissionMusic90sActivity.class).get();
        assertEquals(number, prefs.getMission(2));
        assertEquals(MusicQuizDao.getInstance(again).getQuestionById(number).getQuestion(), text(again, R.id.tv_question));
    }

    @Test
    public void missionTimeoutBuysMoreTimeFor30CoinsElseOops() throws Exception {
        ActivityController<PlayMusic80sActivity> pc = play(PlayMusic80sActivity.class, "80s", 1);
        prefs.setScore(40);
        MissionMusic80sActivity m = mission(pc.get(), R.id.btn_mission, MissionMusic80sActivity.class).get();
        // Just past ten minutes, a timeout dialog appears and the mission number is cleared to 0.
        clock(10 * 60 + 1);
        assertEquals("timeout", text(dialog(), R.id.tv_title_popup));
        assertEquals(0, prefs.getMission(1));
        // Buying time costs 30 coins (40 to 10) and restarts the countdown, which reads 09:5x one
        // second later.
        click(dialog(), R.id.btn_positive);
        assertEquals(10, prefs.getScore());
        clock(1);
        assertTrue(text(m, R.id.tv_mission_time).matches("09:5."));
        clock(10 * 60);
        // At the second timeout 10 coins are too few: an oops dialog appears, nothing is charged,
        // and the mission stays open until oops is confirmed.
        click(dialog(), R.id.btn_positive);
        assertEquals("oops!", text(dialog(), R.id.tv_title_popup));
        assertEquals(10, prefs.getScore());
        assertFalse(m.isFinishing());
        click(dialog(), R.id.btn_positive);
        assertTrue(m.isFinishing());
    }

    @Test
    public void playScreenTimeoutRestartsFor10CoinsAndMissionTimeoutCloses() throws Exception {
        ActivityController<PlayMusic90sActivity> pc = play(PlayMusic90sActivity.class, "90s", 2);
        prefs.setScore(15);
        ActivityController<MissionMusic90sActivity> mc = mission(pc.get(), R.id.btn_mission, MissionMusic90sActivity.class);
        mc.get().onBackPressed();
        mc.pause().stop().destroy();
        pc.pause().resume();
        // The countdown keeps running on the play screen after leaving the mission; its timeout
        // there offers a restart for 10 coins (15 to 5) that resets the stored time to 600000 ms
        // and starts the mission screen again.
        clock(10 * 60 + 1);
        assertEquals("timeout", text(dialog(), R.id.tv_title_popup));
        click(dialog(), R.id.btn_positive);
        assertEquals(5, prefs.getScore());
        assertEquals(10 * 60 * 1000, prefs.getMissionTime(2));
        pc.pause();
        // The play screen is paused as if covered, and the mission is built from the Intent the
        // restart started.
        MissionMusic90sActivity m = Robolectric.buildActivity(MissionMusic90sActivity.class,
                shadowOf(pc.get()).getNextStartedActivity()).setup().get();
        clock(10 * 60 + 1);
        assertEquals("timeout", text(dialog(), R.id.tv_title_popup));
        // Declining the mission's timeout closes it; the play screen then shows btn_time disabled
        // at 30:00, the full cooldown.
        click(dialog(), R.id.btn_negative);
        assertTrue(m.isFinishing());
        pc.resume();
        TextView time = pc.get().findViewById(R.id.btn_time);
        assertFalse(time.isEnabled());
        assertEquals("30:00", time.getText().toString());
    }

    @Test
    public void skipInsideAMissionDrawsAnotherFor10Coins() throws Exception {
        ActivityController<PlayMusic80sActivity> pc = play(PlayMusic80sActivity.class, "80s", 1);
        prefs.setScore(500);
        MissionMusic80sActivity m80 = mission(pc.get(), R.id.btn_mission, MissionMusic80sActivity.class).get();
        // Each skip opens the help menu from tile tv_sug_21 and picks row 2 with a null view; the
        // new mission must differ from the previous one and from the play level.
        for (int i = 0; i < 15; i++) {
            int before = prefs.getMission(1);
            m80.findViewById(R.id.tv_sug_21).performClick();
            ((ListView) dialog().findViewById(R.id.lv_menu)).performItemClick(null, 2, 2);
            assertNotEquals(before, prefs.getMission(1));
            assertNotEquals(prefs.getLevel(1), prefs.getMission(1));
        }
        // Fifteen skips at 10 coins each: 500 - 150 = 350.
        assertEquals(350, prefs.getScore());
        int length = MusicQuizDao.getInstance(m80).getMusicById(prefs.getMission(1)).getAnsChar().length();
        // The number of visible slots follows the newly drawn answer's length.
        assertEquals(length, shownSlots(m80));

        PlayMusic90sActivity p90 = play(PlayMusic90sActivity.class, "90s", 2).get();
        MissionMusic90sActivity m90 = mission(p90, R.id.btn_mission, MissionMusic90sActivity.class).get();
        for (int i = 0; i < 15; i++) {
            int before = prefs.getMission(2);
            // In the 90s mission, the skip is row 1 of the menu behind btn_help.
            m90.findViewById(R.id.btn_help).performClick();
            ((ListView) dialog().findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
            assertNotEquals(before, prefs.getMission(2));
        }
        // The coins carry over: 350 - 15 * 10 = 200, and the shown question matches the last drawn
        // number.
        assertEquals(200, prefs.getScore());
        assertEquals(MusicQuizDao.getInstance(m90).getQuestionById(prefs.getMission(2)).getQuestion(),
                text(m90, R.id.tv_question));
    }

    private static int shownSlots(Activity a) {
        int n = 0;
        // Counts the visible slots among tv_ans_1 to tv_ans_21.
        for (int i = 1; i <= 21; i++) {
            n += view(a, "tv_ans_" + i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The mission's reward dialog is up, showing 100 coins. */
    private static boolean rewardShowing() {
        Dialog d = dialog();
        // Reads only the latest dialog, so this is false once another dialog opens after the
        // reward; tv_coin must exist and read 100.
        return d.isShowing() && d.findViewById(R.id.tv_coin) != null && text(d, R.id.tv_coin).equals("100");
    }
}
