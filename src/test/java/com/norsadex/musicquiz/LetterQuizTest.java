/*
 * Drives the 80s letter quiz screen under Robolectric, checking how it loads its list, lays out
 * answer slots and letter tiles, scores answers and sells helps. Each test first gets the list
 * into storage through open(level, coins), which opens the screen once and waits for the stored
 * version to become 1 if needed, then stores the level and coins and opens a fresh screen. Helpers
 * find views by ids built from names (tv_sug_N tiles, tv_ans_N slots), type answers by clicking
 * matching tiles and pick help menu rows. The quiz field is replaced on every open, so helpers
 * called after a reopen act on the newest screen.
 */
package com.norsadex.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsadex.musicquiz.activities.PlayMusic80sActivity;
import com.norsadex.musicquiz.database.MusicQuizDao;
import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.CoinPreferences;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class LetterQuizTest extends AppTestBase {
    private PlayMusic80sActivity quiz;

    private CoinPreferences prefs() {
        return CoinPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the quiz as the main menu does (downloading the list first), at the given level. */
    private void open(int level, int coins) throws Exception {
        // The first call in a test finds no stored version, so the screen is opened once just to
        // fetch the list; later calls go straight to the stored level.
        if (prefs().getVersion(1) != 1) {
            open();
            waitFor(() -> prefs().getVersion(1) == 1);
        }
        // Level and coins are written before the second open, so the new screen reads them when it
        // starts.
        prefs().setLevel(1, level);
        prefs().setScore(coins);
        open();
    }

    private void open() {
        quiz = Robolectric.buildActivity(PlayMusic80sActivity.class,
                quizIntent(PlayMusic80sActivity.class, "80s", 1)).setup().get();
        // Runs queued main-thread work for 3 simulated seconds so the screen has laid out its
        // level before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private TextView view(String name, int n) {
        // Resolves the id by name at run time, e.g. ("tv_ans_", 3) finds R.id.tv_ans_3.
        return quiz.findViewById(quiz.getResources().getIdentifier(name + n, "id", quiz.getPackageName()));
    }

    /** Views 0..19 of the keyboard that are visible (view 20 is help). */
    private List<TextView> tiles() {
        List<TextView> out = new ArrayList<>();
        // Checks tv_sug_1 to tv_sug_20 only; tv_sug_21 opens the help menu and is never counted.
        // Tiles moved into a slot are no longer visible, so the count drops as letters are placed.
        for (int i = 1; i <= 20; i++) {
            if (view("tv_sug_", i).getVisibility() == View.VISIBLE) out.add(view("tv_sug_", i));
        }
        return out;
    }

    private String answer() {
        // Reads the expected answer for list 1's stored level from the database, so it follows the
        // level after each advance.
        return MusicQuizDao.getInstance(quiz).getMusicById(prefs().getLevel(1)).getAnsChar();
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            for (TextView t : tiles()) {
                // Clicks only the first visible tile with that letter; a letter with no visible
                // tile is skipped without failing, and a tile already placed cannot be chosen
                // twice.
                if (t.getText().toString().equals("" + c)) {
                    t.performClick();
                    break;
                }
            }
        }
    }

    private String slots(int n) {
        StringBuilder s = new StringBuilder();
        // Empty slots add nothing, so two filled slots out of eight read as a two-letter string.
        for (int i = 1; i <= n; i++) s.append(view("tv_ans_", i).getText());
        return s.toString();
    }

    private void help(int option) {
        view("tv_sug_", 21).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Idles first so the menu's rows are laid out before getChildAt picks one.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menu.findViewById(R.id.lv_menu);
        // The row index is passed as both position and id; rows 0 to 3 are the helps priced 30,
        // 50, 120 and 0 coins.
        list.performItemClick(list.getChildAt(option), option, option);
        // Lets the chosen help's effects (coin charge, tile changes, level change) land before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int n) {
        return view("tv_ans_", n).getCurrentTextColor();
    }

    private Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Moves the clock until Picasso has replaced its placeholder; gives the drawable's resource. */
    private int image() throws Exception {
        ImageView img = quiz.findViewById(R.id.img_quiz);
        // Polls at most 50 rounds of 300 simulated ms plus a real 20 ms sleep; if the placeholder
        // is never replaced, its id is what gets returned.
        for (int i = 0; i < 50 && shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.bg_loading_image; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newListStartsAtLevel1AndARightAnswerPaysAndContinues() throws Exception {
        // Level 4 and 100 coins are stored before any list exists; the fresh download must reset
        // the level to 1.
        prefs().setLevel(1, 4);
        prefs().setScore(100);
        open();
        waitFor(() -> prefs().getVersion(1) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, MusicQuizDao.getInstance(quiz).countEntries(1));
        assertEquals(1, prefs().getLevel(1));
        assertEquals("1", ((TextView) quiz.findViewById(R.id.tv_level)).getText().toString());
        // -1 means the shown drawable was not created from a resource id, so a loaded image has
        // replaced the placeholder.
        assertEquals(-1, image());

        // The correct answer pays 30 coins (100 to 130) and stores level 2 at once, before the
        // next-level dialog is dismissed.
        type(answer());
        assertEquals("TAKEONME", slots(8));
        assertEquals(130, prefs().getScore());
        assertEquals(2, prefs().getLevel(1));
        Dialog next = lastDialog();
        assertTrue(next.isShowing());
        assertEquals("Take On Me - a-ha", ((TextView) next.findViewById(R.id.tv_ans)).getText().toString());

        // Confirming loads level 2: THRILLER has eight letters, so slots 1 to 8 show, slot 9 is
        // gone, and every slot starts empty.
        next.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("THRILLER", answer());
        assertEquals(View.VISIBLE, view("tv_ans_", 8).getVisibility());
        assertEquals(View.GONE, view("tv_ans_", 9).getVisibility());
        assertEquals("", slots(8));
        assertEquals("2", ((TextView) quiz.findViewById(R.id.tv_level)).getText().toString());
    }

    @Test
    public void storedVersionShowsStoredLevelWithoutRequest() throws Exception {
        open(1, 100);
        prefs().setLevel(1, 3);
        // With the version already stored, the level must show from storage even with the server
        // down; only the image load fails, giving the failed-load drawable.
        server.stop();
        open();
        assertEquals("JUMP", answer());
        // No dialog is up after reopening without the server.
        assertFalse(lastDialog().isShowing());
        assertEquals(View.VISIBLE, view("tv_ans_", 4).getVisibility());
        assertEquals(View.GONE, view("tv_ans_", 5).getVisibility());
        assertEquals("3", ((TextView) quiz.findViewById(R.id.tv_level)).getText().toString());
        assertEquals(R.drawable.bg_loading_failed, image());
    }

    @Test
    public void keyboardHas13TilesForShortAnswersAnd20ForLongOnes() throws Exception {
        // Levels 1 and 5 are checked; every expectation below is derived from each answer's length
        // rather than fixed.
        for (int level : new int[]{1, 5}) {
            open(level, 100);
            String answer = answer();
            boolean shortAnswer = answer.length() < 14;
            for (int i = 1; i <= 21; i++) {
                // Answers under 14 letters hide tiles 1 to 7 and show 8 to 20, giving 13 letter
                // tiles; longer answers show all 20. Help tile 21 is always visible. For TAKEONME
                // (8 letters), only tiles 8 to 20 show.
                boolean used = i == 21 || i > 7 || !shortAnswer;
                assertEquals(used ? View.VISIBLE : View.GONE, view("tv_sug_", i).getVisibility());
            }
            assertEquals(shortAnswer ? 13 : 20, tiles().size());
            // The slot just past the answer must be hidden, e.g. slot 9 for an eight-letter
            // answer.
            assertEquals(View.GONE, view("tv_ans_", answer.length() + 1).getVisibility());
            type(answer);
            assertEquals(answer, slots(answer.length()));
        }
    }

    @Test
    public void wrongAnswerTurnsRedAndASlotGivesItsLetterBack() throws Exception {
        open(1, 100);
        // A wrong arrangement of TAKEONME's letters pays nothing and turns all eight slots red; it
        // uses 8 of 13 tiles, leaving 5.
        type("EMNOEKAT");
        assertEquals(100, prefs().getScore());
        for (int i = 1; i <= 8; i++) assertEquals(Color.RED, color(i));
        assertEquals(5, tiles().size());

        // Clicking a filled slot empties it and returns its letter to the keyboard (5 to 6 tiles),
        // and the red clears on every slot.
        view("tv_ans_", 1).performClick();
        assertEquals("", view("tv_ans_", 1).getText().toString());
        assertEquals(6, tiles().size());
        for (int i = 1; i <= 8; i++) assertEquals(Color.WHITE, color(i));
        // Refilling the one empty slot completes the same wrong answer, so the red comes back.
        type("E");
        assertEquals("EMNOEKAT", slots(8));
        assertEquals(Color.RED, color(1));
    }

    @Test
    public void helpsTakeTheirPriceOrSayOops() throws Exception {
        open(1, 200);
        view("tv_sug_", 21).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = lastDialog().findViewById(R.id.lv_menu);
        // Rows 0 to 3 must list the prices 30, 50, 120 and 0, in that order.
        String[] prices = {"30", "50", "120", "0"};
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(prices[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_coin)).getText().toString());
        }
        lastDialog().dismiss();

        // Help 0 costs 30 (200 to 170) and removes one tile, 13 to 12.
        help(0);
        assertEquals(170, prefs().getScore());
        assertEquals(12, tiles().size());
        // Help 1 costs 50 (170 to 120) and fills slot 1 with T; typing the rest then pays 30 (120
        // to 150).
        help(1);
        assertEquals(120, prefs().getScore());
        assertEquals("T", slots(8));
        type("AKEONME");
        assertEquals(150, prefs().getScore());
        lastDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Help 2 costs 120 (150 to 30) and moves from level 2 to 3, whose answer JUMP uses four
        // slots; help 0 then spends the last 30.
        help(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(30, prefs().getScore());
        assertEquals(3, prefs().getLevel(1));
        assertEquals("JUMP", answer());
        assertEquals(View.GONE, view("tv_ans_", 5).getVisibility());
        help(0);
        assertEquals(0, prefs().getScore());

        // With 0 coins, each paid help shows an oops dialog instead and charges nothing; the slots
        // stay empty and the tile count stays at 12.
        for (int option : new int[]{0, 1, 2}) {
            help(option);
            assertTrue(lastDialog().isShowing());
            assertEquals("oops!", ((TextView) lastDialog().findViewById(R.id.tv_title_popup)).getText().toString());
            lastDialog().findViewById(R.id.btn_positive).performClick();
            assertEquals(0, prefs().getScore());
        }
        assertEquals("", slots(4));
        assertEquals(12, tiles().size());
    }

    @Test
    public void openALetterWhoseTileIsPlacedElsewhereFillsOneSlotPaysAndChecks() throws Exception {
        open(1, 1000);
        // Five uses of help 0 remove every decoy: 13 tiles minus 5 leaves TAKEONME's own 8
        // letters.
        for (int n = 0; n < 5; n++) help(0); // no decoys left: only TAKEONME's own tiles
        assertEquals(8, tiles().size());
        // Typed this way, slots 1 to 7 take AKEONME and use both E tiles, so no E tile remains for
        // slot 8.
        type("AKEONME"); // both E tiles are used, and the last slot needs an E
        // Help 1 must still fill slot 8 with an E and charge 50: 1000 - 5 * 30 - 50 = 800.
        // AKEONMEE is wrong, so slot 1 turns red while the opened slot 8 gets its own colour.
        help(1);
        assertEquals("AKEONMEE", slots(8));
        assertEquals(1000 - 5 * 30 - 50, prefs().getScore());
        assertEquals(0xFF00FFFF, color(8));
        assertEquals(Color.RED, color(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askYourFriendAsksForStorageThenSharesTheScreen() throws Exception {
        open(1, 100);
        // Without storage permission, the first attempt must request WRITE_EXTERNAL_STORAGE and
        // save nothing.
        help(3);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(quiz).getLastRequestedPermission().requestedPermissions[0]);
        String[] saved = new File(AppConfig.IMAGE_DIR).list();
        assertTrue(saved == null || saved.length == 0);
        // Takes the pending started activity off the queue, so the next read returns only the
        // share started after permissions are granted.
        shadowOf(quiz).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions granted, the help shares a saved screenshot through a chooser; the
        // file lies directly in AppConfig.IMAGE_DIR.
        help(3);
        Intent chooser = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File shot = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(AppConfig.IMAGE_DIR), shot.getParentFile());
        byte[] head = java.nio.file.Files.readAllBytes(shot.toPath());
        // The file must be over 1000 bytes and begin with bytes FF D8, and this help leaves the
        // 100 coins untouched.
        assertTrue(head.length > 1000 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8);
        assertEquals(100, prefs().getScore());
    }
}
