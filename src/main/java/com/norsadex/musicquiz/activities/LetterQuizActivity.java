/*
 * Runs one letter-tile quiz round: showQuestion loads a stored question and lays its uppercased
 * answer letters plus random decoys over a keyboard of tiles, which a Handler reveals one by one.
 * Tapping a keyboard tile copies its letter into the first empty answer slot and hides the tile,
 * and tapping a filled slot sends the letter back. Placing a letter or using a help goes through
 * checkAnswer, which rebuilds the typed answer from the slot texts and marks it right or wrong. A
 * help menu, mostly priced in score, can drop a decoy, open a letter or skip the level, and the
 * score and level are kept in preferences. onQuestionListLoaded parses a downloaded JSON list into
 * the DAO on a background thread and then starts again at level 1.
 */
package com.norsadex.musicquiz.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.dialog.MenuListDialog;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.model.LetterTile;
import com.norsadex.musicquiz.model.MenuItem;
import com.norsadex.musicquiz.model.MusicItem;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.NetworkUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyboard views and suggestionLetters are indexed apart: for answers shorter than 14 letters the
 * 13 tiles sit at views 7..19, otherwise 20 tiles sit at views 0..19, and view 20 is always the
 * help button. Every method below repeats this offset.
 */
public class LetterQuizActivity extends BaseQuizActivity {

    protected ImageView questionImage;
    /**
     * Set from the JSON's sub_url and kept in preferences; loadImage reads it back and joins it
     * with "/" and the question's image path.
     */
    protected String imageBaseUrl = "";

    /**
     * Concatenation of the slot texts, rebuilt by checkAnswer; each slot holds one letter, so its
     * length equals the answer length only when every slot is filled.
     */
    protected String currentAnswer = "";
    /**
     * Uppercased expected letters, emptied once the question is solved.
     */
    protected String correctAnswer = "";
    /**
     * Full title written to answerText after a correct answer.
     */
    protected String correctTitle = "";

    /**
     * All 21 keyboard views in layout order; index 20 is the help button.
     */
    protected List<TextView> suggestionViews;
    /**
     * All 21 answer slots; only the first answerLength are shown for a question.
     */
    protected List<TextView> answerViews;
    /**
     * Keyboard letters in shuffled display order: entry i belongs to view i, or to view i+7 for
     * short answers.
     */
    protected List<LetterTile> suggestionLetters;
    /**
     * Answer letters in answer order; the open-a-letter help reads slot i's true letter from entry
     * i.
     */
    protected List<LetterTile> answerLetters;
    protected int answerLength;
    /**
     * 13 for answers under 14 letters, otherwise 20.
     */
    protected int suggestionCount;
    protected Animation wrongAnswerAnimation;
    protected Handler handler;
    /**
     * Step counter of the reveal runnable, counted from the first keyboard view in use.
     */
    protected int revealIndex;
    protected List<MenuItem> helpOptions;
    /**
     * Shows one keyboard view every 100 ms and runs suggestionCount+1 steps, so the last step
     * shows view 20. Example: a short answer steps revealIndex 0..13, showing views 7..20 over
     * about 1.4 s, then starts rotateAnimation on the help button and stops.
     */
    protected Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            if (revealIndex < (suggestionCount + 1)) {
                if(answerLength < 14)
                    suggestionViews.get(revealIndex + 7).setVisibility(View.VISIBLE);
               else
                    suggestionViews.get(revealIndex).setVisibility(View.VISIBLE);
                revealIndex++;
                handler.postDelayed(this, 100);
            } else {
                suggestionViews.get(20).startAnimation(rotateAnimation);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must exist before setupViews adds the views to them.
        setContentView(R.layout.activity_play_music_80s);

        suggestionLetters = new ArrayList<>();
        answerLetters = new ArrayList<>();
        suggestionViews = new ArrayList<>();
        answerViews = new ArrayList<>();

        // controls the delayed reveal of the suggestion letters
        handler = new Handler();
    }

    /**
     * Binds the 21 keyboard/answer pairs, all hidden until showQuestion; each keyboard click
     * passes its view index, each slot click its own view.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        questionImage = findViewById(R.id.img_quiz);
        // Level of quiz slot 1; skipLevel also uses it as the id of the question to show.
        correctCount = prefs.getLevel(1);
        // display current score
        score = prefs.getScore();
        scoreText.setText("" + score);

        // animation for the answer views when the answer is wrong
        wrongAnswerAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // The wiggle plays once and then repeats five more times.
        wrongAnswerAnimation.setRepeatCount(5);

        for (int i = 0; i < 21; i++) {
            // Names tv_sug_1..tv_sug_21 and tv_ans_1..tv_ans_21 map to list indices 0..20.
            int suggestionId = getResources().getIdentifier("tv_sug_" + (i + 1), "id", getPackageName());
            int answerId = getResources().getIdentifier("tv_ans_" + (i + 1), "id", getPackageName());

            final TextView suggestionView = findViewById(suggestionId);
            final TextView answerView = findViewById(answerId);

            suggestionViews.add(suggestionView);
            answerViews.add(answerView);

            answerView.setText("");

            // GONE views take no room in the layout, unlike INVISIBLE ones.
            suggestionView.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);

            // Final copy so each listener keeps its own loop index.
            final int position = i;
            suggestionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeLetterInAnswer(position, suggestionView);
                }
            });
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeLetterFromAnswer(answerView);
                }
            });
        }
    }

    /**
     * Returns a slot's letter to the keyboard. Slots opened by help are disabled, so taps on them
     * do not arrive here.
     */
    private void removeLetterFromAnswer(TextView answerView) {
        int i;
        if (currentAnswer.length() == correctAnswer.length()) {
            for (i = 0; i < answerLength; i++) {
                // Cyan marks a letter revealed by the "open a letter" help. Those slots keep
                // their colour; only player-filled slots drop the red wrong-answer tint once the
                // answer is full.
                if (answerViews.get(i).getCurrentTextColor() != Color.CYAN)
                    answerViews.get(i).setTextColor(Color.WHITE);
            }
        }

        if (!answerView.getText().toString().equals("")) {
            // The first hidden keyboard tile with the same letter is shown again, not necessarily
            // the tile it came from; with answer "ABBA" either B tile may return.
            for (i = 0; i < suggestionCount; i++) {
                int pos;
                if(answerLength < 14) pos = i+7;
                else pos = i;
                if (suggestionViews.get(pos).getVisibility() == View.INVISIBLE
                        && suggestionLetters.get(i).getLetter().equals(answerView.getText().toString())) {
                    // back the char to keyboard
                    tracker.track(0, Analytics.EventType.MOVE_LETTER_TO_OPTIONS);
                    suggestionViews.get(pos).setVisibility(View.VISIBLE);
                    // currentAnswer is cleared here and rebuilt from the slot texts the next time
                    // checkAnswer runs.
                    currentAnswer = "";
                    answerView.setText("");
                    break;
                }
            }

            // Gives the slot just emptied white text, dropping any red tint it kept.
            for(i=0;i<answerLength;i++) {
                if(answerViews.get(i).getText().toString().equals(""))
                    answerViews.get(i).setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * i is the view index; for short answers i-7 gives the letter entry, so view 9 reads entry 2.
     */
    private void placeLetterInAnswer(int i, TextView suggestionView) {
        int count = 0;
        tracker.track(0, Analytics.EventType.MOVE_LETTER_TO_ANSWER);
        for (count = 0; count < answerLength; count++) {
            if (answerViews.get(count).getText().toString().equals("")) {
                if(answerLength < 14) answerViews.get(count).setText(suggestionLetters.get(i-7).getLetter());
                else answerViews.get(count).setText(suggestionLetters.get(i).getLetter());
                // INVISIBLE keeps the tile's place so the keyboard does not shift, and it is the
                // state removeLetterFromAnswer searches for when returning letters.
                suggestionView.setVisibility(View.INVISIBLE);
                checkAnswer();
                return;
            }
        }
        // Reached only when no slot was empty: the answer is re-checked all the same. A placed
        // letter has been checked once inside the loop.
        checkAnswer();
    }

    /**
     * Compares only when every slot is filled: with answer "QUEEN", slots Q,U,E,E,N match, while
     * Q,U,E,N,E turn red and wiggle.
     */
    protected void checkAnswer() {
        currentAnswer = "";
        for (int i = 0; i < answerLength; i++) {
            currentAnswer += answerViews.get(i).getText().toString();
        }

        // if all letters are filled in then check if user got the answer corrected
        if (currentAnswer.length() == correctAnswer.length()) {
            if (currentAnswer.equals(correctAnswer)) {
                tracker.track(0, Analytics.EventType.CORRECT);
                correctAnswer = "";
                answerText.setText(correctTitle);
                onCorrectAnswer();
            } else {
                // give a visual feedback when answer is wrong
                tracker.track(0, Analytics.EventType.WRONG);
                for (int i = 0; i < answerLength; i++) {
                    answerViews.get(i).startAnimation(wrongAnswerAnimation);

                    // Cyan letters were set from the true answer, so they keep their colour.
                    if (answerViews.get(i).getCurrentTextColor() != Color.CYAN)
                        answerViews.get(i).setTextColor(Color.RED);
                }
            }
        }
    }

    /**
     * Option positions match the switch cases. Each priced option needs a score at least equal to
     * its price: with score 40, removing a letter is allowed (leaving 10) but opening one shows
     * the out-of-coins dialog.
     */
    @Override
    protected void initHelpDialog() {
        //Setup helping options
        helpOptions = new ArrayList<>();
        helpOptions.add(new MenuItem(R.drawable.ic_remove_character, "remove a letter", 30));
        helpOptions.add(new MenuItem(R.drawable.ic_reveal_1, "open a letter", 50));
        helpOptions.add(new MenuItem(R.drawable.ic_skip_level, "Skip this level", 120));
        helpOptions.add(new MenuItem(R.drawable.ic_qa, "Ask your friend", 0));

        helpDialog = new MenuListDialog(this, R.layout.popup_help_80s, helpOptions, new DialogActionListener() {
            @Override
            public void onAction(int idx) {
                helpDialog.dismiss();
                tracker.track(0, Analytics.EventType.CLICK);
                switch (idx) {
                    // remove an incorrect character
                    case 0:
                        if (score >= helpOptions.get(0).getPrice()) {
                            int i;
                            // Hides the first visible decoy in display order; answer tiles are
                            // known by their flag even when a decoy shows the same letter. With no
                            // decoy left, nothing is charged.
                            for (i = 0; i < suggestionCount; i++) {
                                int pos;
                                if (answerLength < 14) pos = i + 7;
                                else pos = i;
                                if (!suggestionLetters.get(i).isAnswerLetter() && (suggestionViews.get(pos).getVisibility() == View.VISIBLE)) {
                                    suggestionViews.get(pos).setVisibility(View.INVISIBLE);
                                    score -= helpOptions.get(0).getPrice();
                                    scoreText.setText("" + score);
                                    prefs.setScore(score);
                                    tracker.track(0, Analytics.EventType.BOOST);
                                    break;
                                }
                            }
                        } else {
                            tracker.track(0, Analytics.EventType.OUT_OF_COINS);
                            messageDialog.show();
                        }
                        break;

                    // open a letter
                    case 1:
                        if (score >= helpOptions.get(1).getPrice()) {
                            int i;
                            // With a full answer as last checked, the first slot not yet opened is
                            // overwritten with its true letter and disabled; if every slot is
                            // already cyan, the search below finds no empty slot and nothing is
                            // charged.
                            if (currentAnswer.length() == answerLength) {
                                for (i = 0; i < answerLength; i++) {
                                    if (answerViews.get(i).getCurrentTextColor() != Color.CYAN) {
                                        answerViews.get(i).setTextColor(Color.CYAN);
                                        answerViews.get(i).setText(answerLetters.get(i).getLetter());
                                        answerViews.get(i).setEnabled(false);

                                        score -= helpOptions.get(1).getPrice();
                                        tracker.track(0, Analytics.EventType.BOOST);
                                        prefs.setScore(score);
                                        scoreText.setText("" + score);
                                        checkAnswer();
                                        return;
                                    }
                                }
                            }

                            // Otherwise the first empty slot gets its true letter, and a visible
                            // keyboard tile with the same text, if any, is hidden. That one slot
                            // is charged once and the answer checked again.
                            for (i = 0; i < answerLength; i++) {
                                if (answerViews.get(i).getText().toString().equals("")) {
                                    answerViews.get(i).setTextColor(Color.CYAN);
                                    answerViews.get(i).setText(answerLetters.get(i).getLetter());
                                    answerViews.get(i).setEnabled(false);

                                    int j;
                                    for (j = 0; j < suggestionCount; j++) {
                                        int pos;
                                        if (answerLength < 14) pos = j + 7;
                                        else pos = j;
                                        if (suggestionViews.get(pos).getText().toString().equals(answerLetters.get(i).getLetter())
                                                && (suggestionViews.get(pos).getVisibility() == View.VISIBLE)) {
                                            suggestionViews.get(pos).setVisibility(View.INVISIBLE);
                                            break;
                                        }
                                    }

                                    score -= helpOptions.get(1).getPrice();
                                    tracker.track(0, Analytics.EventType.BOOST);
                                    prefs.setScore(score);
                                    scoreText.setText("" + score);
                                    checkAnswer();
                                    return;
                                }
                            }
                        } else {
                            tracker.track(0, Analytics.EventType.OUT_OF_COINS);
                            messageDialog.show();
                        }
                        break;

                    // skip this level
                    case 2:
                        if (score >= helpOptions.get(2).getPrice()) {
                            skipLevel();
                        } else {
                            tracker.track(0, Analytics.EventType.OUT_OF_COINS);
                            messageDialog.show();
                        }
                        break;

                    // ask your friend
                    case 3:
                        // Free option: a screenshot needs storage permission, so it is requested
                        // first when missing.
                        if (hasStoragePermission()) {
                            saveScreenshot();
                        } else {
                            requestStoragePermission();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Charges the skip price read from helpOptions, so initHelpDialog must have run; the raised
     * level is saved and also used as the next question id.
     */
    protected void skipLevel() {
        correctCount++;
        score -= helpOptions.get(2).getPrice();
        tracker.track(0, Analytics.EventType.BOOST);
        // display score and level info
        scoreText.setText("" + score);
        levelText.setText("" + correctCount);

        //save level info to preference
        prefs.setScore(score);
        prefs.setLevel(1, correctCount);
        showQuestion(correctCount);
    }

    @Override
    protected void showQuestion(int id) {
        int i;
        // A null item leaves the screen as it was, with only the letter lists cleared.
        MusicItem musicItem = dao.getMusicById(id);
        answerLetters.clear();
        suggestionLetters.clear();
        if (musicItem != null) {
            correctAnswer = musicItem.getAnsChar();
            correctAnswer = correctAnswer.toUpperCase();
            answerLength = correctAnswer.length();
            correctTitle = musicItem.getAnsFull();
            if (NetworkUtil.isConnected(this)) {
                loadImage(musicItem.getImage());

                // Example: "QUEEN" gives 13 tiles, 5 answer letters and 8 decoys at views 7..19; a
                // 16-letter answer gives 20 tiles, 16 and 4, at views 0..19.
                if(answerLength < 14) suggestionCount = 13;
                else suggestionCount = 20;

                // Resets all 21 pairs, so nothing from the previous question stays visible or
                // disabled.
                for (i = 0; i < 21; i++) {
                    answerViews.get(i).setText("");
                    answerViews.get(i).setEnabled(true);
                    answerViews.get(i).setBackgroundResource(R.drawable.bg_textdapan);
                    answerViews.get(i).setVisibility(View.GONE);
                    answerViews.get(i).setTextColor(Color.WHITE);

                    suggestionViews.get(i).setText("");
                    suggestionViews.get(i).setBackgroundResource(R.drawable.btn_sug_text_press);
                    suggestionViews.get(i).setVisibility(View.GONE);
                    suggestionViews.get(i).clearAnimation();
                }

                for (i = 0; i < answerLength; i++) {
                    // The same tile object goes to both lists; its answer flag lets
                    // remove-a-letter spare it.
                    LetterTile tile = new LetterTile();
                    tile.setLetter("" + correctAnswer.charAt(i));
                    tile.markAsAnswerLetter();
                    answerViews.get(i).setVisibility(View.VISIBLE);
                    if(answerLength < 14) suggestionViews.get(i+7).setVisibility(View.INVISIBLE);
                    else suggestionViews.get(i).setVisibility(View.INVISIBLE);
                    answerLetters.add(tile);
                    suggestionLetters.add(tile);
                }

                //Add random letters in the keyboard
                String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                Random rand = new Random();
                // Fills up to suggestionCount; when the answer already fills the keyboard, no
                // decoy is added.
                for (i = answerLength; i < suggestionCount; i++) {
                    LetterTile tile = new LetterTile();
                    tile.setLetter("" + alphabet.charAt(rand.nextInt(alphabet.length())));
                    suggestionLetters.add(tile);
                    if(answerLength < 14) suggestionViews.get(i+7).setVisibility(View.INVISIBLE);
                    else suggestionViews.get(i).setVisibility(View.INVISIBLE);
                }

                // setting for help button
                suggestionViews.get(20).setBackgroundResource(R.drawable.btn_help_80s_press);
                // Its text was just cleared above, so this replaces the letter listener that
                // setupViews gave view 20 with the help dialog.
                if (suggestionViews.get(20).getText().toString().equals("")) {
                    suggestionViews.get(20).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tracker.track(0, Analytics.EventType.USE_HELP);
                            helpDialog.show();
                        }
                    });
                }
                suggestionViews.get(20).setVisibility(View.INVISIBLE);

                //Display the suggestion letters
                revealIndex = 0;
                // Cancels a reveal still pending from the previous question before restarting the
                // count.
                handler.removeCallbacks(revealRunnable);
                handler.postDelayed(revealRunnable, 100);

                // Shuffling after posting is fine: the first reveal step runs at least 100 ms
                // later on this same thread, after the texts are set.
                Collections.shuffle(suggestionLetters);
                for (i = 0; i < suggestionCount; i++) {
                    if(answerLength < 14) suggestionViews.get(i+7).setText(suggestionLetters.get(i).getLetter());
                    else suggestionViews.get(i).setText(suggestionLetters.get(i).getLetter());
                }
            } else {
                // Offline: only a message is shown, and the slots and tiles are not reset.
                messageUtil.show("Sorry! Have a error!");
            }
        }
    }

    /**
     * Shows a placeholder while loading and an error image on failure.
     */
    private void loadImage(String imgUrl) {
        imageBaseUrl = prefs.getImageBaseUrl();
        String fullUrl = imageBaseUrl + "/" + imgUrl;

        Picasso.with(this)
                .load(fullUrl)
                .error(R.drawable.bg_loading_failed)
                .placeholder(R.drawable.bg_loading_image)
                .into(questionImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // A failed image clears the loaded and synced flags of quiz slot 1 and its
                        // count of stored questions.
                        prefs.setDataLoaded(1, false);
                        prefs.setDataSynced(1, false);
                        prefs.setDataCount(1, 0);
                    }
                });
    }

    @Override
    protected void onQuestionListLoaded(String jsonData) {
        // Parses and stores on the thread pool; progress and the result come back on the main
        // thread.
        new AsyncTask<String, Integer, Boolean>() {

            int questionCount;

            @Override
            protected Boolean doInBackground(String... jsonData) {
                Boolean result;

                try {
                    JSONObject jsonObject = new JSONObject(jsonData[0]);
                    // Throws JSONException if "data_list" is missing, so that case gives a false
                    // result.
                    imageBaseUrl = jsonObject.getJSONObject("data_list").optString("sub_url");
                    prefs.saveImageBaseUrl(imageBaseUrl);

                    // Same key as above, so the object is present here; a missing list_question
                    // throws and gives a false result.
                    JSONArray jsonArray = jsonObject.optJSONObject("data_list").getJSONArray("list_question");

                    questionCount = jsonArray.length();

                    for (int i = 0; i < questionCount; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        MusicItem musicItem = new MusicItem();
                        musicItem.setImage(item.optString("img"));
                        musicItem.setAnsChar(item.optString("ans_chart"));
                        musicItem.setAnsFull(item.optString("ans_full"));
                        // Questions are stored in array order, one progress update each.
                        dao.saveMusic(musicItem);
                        publishProgress(i);
                    }
                    result = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                }

                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateProgress(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showResult(result);
            }

            protected void updateProgress(Integer... values) {
                super.onProgressUpdate(values);
                // Example: with 200 questions, update 150 shows 75%; since the index stays below
                // the count, 100% is never shown. An empty list sends no update, so the division
                // never sees zero.
                int progress = (100 * values[0]) / questionCount;
                progressDialog.setMessage(getString(R.string.loading) + " " + progress + "%");
            }

            protected void showResult(Boolean result) {
                super.onPostExecute(result);

                // Success resets quiz slot 1 to level 1 and shows question 1; failure shows
                // lostConnectionDialog and leaves the progress dialog as it is.
                if (result) {
                    progressDialog.dismiss();
                    prefs.setVersion(1, version);
                    prefs.setLevel(1, 1);
                    correctCount = 1;
                    levelText.setText("" + correctCount);
                    showQuestion(1);
                } else {
                    lostConnectionDialog.show();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonData);
    }

    @Override
    protected void initMessageDialog() {
        // Shown whenever a priced help option costs more than the score; its button only closes
        // it.
        messageDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", null,
                new DialogActionListener() {
                    @Override
                    public void onAction(int idx) {
                        messageDialog.dismiss();
                    }
                });
        TextView titleView = messageDialog.findViewById(R.id.tv_title_popup);
        TextView messageView = messageDialog.findViewById(R.id.tv_title);
        TextView message = messageDialog.findViewById(R.id.tv_message);
        messageView.setText("you can not afford to do this!");
        titleView.setText("oops!");
        message.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancels pending reveal steps so they stop changing views after leaving.
        handler.removeCallbacks(revealRunnable);
    }
}
