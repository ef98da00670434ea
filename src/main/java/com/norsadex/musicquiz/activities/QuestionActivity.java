/*
 * Runs one multiple-choice quiz screen with five answer rows, a help menu and a first-time load of
 * questions from JSON. onQuestionListLoaded parses the config on a background thread, saves each
 * question through dao, shows percent progress, and on success resets the level and calls
 * showQuestion, which fills the rows from a random stored question chosen by pickQuestion. Tapping
 * a row runs highlightAnswer: a wait animation locks all rows, then its end either plays the
 * correct animation and calls onCorrectAnswer, or shows the wrong-answer popup and finishes the
 * activity. The help menu spends score to hide wrong options or skip a question, with
 * remainingChances capping removals per question. score, correctCount and the prefs and dao
 * entries keyed by 2 are shared by these paths and written back to prefs when changed here.
 */
package com.norsadex.musicquiz.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.dialog.MenuListDialog;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.model.MenuItem;
import com.norsadex.musicquiz.model.QuestionItem;
import com.norsadex.musicquiz.util.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseQuizActivity {
    private TextView questionText, optionLabelA, optionLabelB, optionLabelC, optionLabelD, optionLabelE;
    private TextView answerTextA, answerTextB, answerTextC, answerTextD, answerTextE;
    private LinearLayout answerLayoutA, answerLayoutB, answerLayoutC, answerLayoutD, answerLayoutE;
    private Animation correctAnimation, waitAnimation;
    private String correctAnswer;
    /**
     * Counts down by one per option hidden through the help menu; showQuestion sets it back to 5
     * for each new question, and eliminateWrongOption stops charging once it reaches 1.
     */
    private int remainingChances = 5;

    protected List<MenuItem> helpOptions;
    protected Dialog wrongAnswerDialog;
    /**
     * currentQuestion is the dao id now on screen and is what pickQuestion avoids repeating;
     * questionCount is set both by the parser and by pickQuestion from the stored count.
     */
    protected int currentQuestion, questionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        // prefs, score, correctCount, scoreText and the header buttons are not declared in this
        // class, so they are used only after super.setupViews() has run.
        super.setupViews();
        // Restores saved progress under key 2 and shows the saved score before any question
        // appears.
        correctCount = prefs.getLevel(2);
        score = prefs.getScore();
        scoreText.setText(score + "");

        questionText = (TextView) findViewById(R.id.tv_question);
        ImageButton helpButton = (ImageButton) findViewById(R.id.btn_help);

        optionLabelA = (TextView) findViewById(R.id.tv_a);
        optionLabelB = (TextView) findViewById(R.id.tv_b);
        optionLabelC = (TextView) findViewById(R.id.tv_c);
        optionLabelD = (TextView) findViewById(R.id.tv_d);
        optionLabelE = (TextView) findViewById(R.id.tv_e);

        answerTextA = (TextView) findViewById(R.id.tv_ans_a);
        answerTextB = (TextView) findViewById(R.id.tv_ans_b);
        answerTextC = (TextView) findViewById(R.id.tv_ans_c);
        answerTextD = (TextView) findViewById(R.id.tv_ans_d);
        answerTextE = (TextView) findViewById(R.id.tv_ans_e);

        answerLayoutA = (LinearLayout) findViewById(R.id.lnl_a);
        answerLayoutB = (LinearLayout) findViewById(R.id.lnl_b);
        answerLayoutC = (LinearLayout) findViewById(R.id.lnl_c);
        answerLayoutD = (LinearLayout) findViewById(R.id.lnl_d);
        answerLayoutE = (LinearLayout) findViewById(R.id.lnl_e);

        correctAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_result);
        waitAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_wait);

        helpButton.startAnimation(rotateAnimation);
        answerLayoutA.setOnClickListener(this);
        answerLayoutB.setOnClickListener(this);
        answerLayoutC.setOnClickListener(this);
        answerLayoutD.setOnClickListener(this);
        answerLayoutE.setOnClickListener(this);
        addCoinButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // Built here so the popup exists before the first wrong answer can call show() on it.
        initWrongAnswerDialog();
    }

    protected void initWrongAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.popup_wrong, null));
        wrongAnswerDialog = builder.create();
        // The transparent window background leaves only the inflated popup_wrong layout visible.
        wrongAnswerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        wrongAnswerDialog.setCancelable(true);
    }

    @Override
    protected void showQuestion(int position) {
        // The position argument is not used; the question is always the random id picked here.
        pickQuestion();

        QuestionItem qi = dao.getQuestionById(currentQuestion);
        if (qi != null) {
            // A record with empty text gets an error message and all rows disabled, so no tap can
            // be judged against the correctAnswer still left from the previous question.
            if (qi.getQuestion().equals("")) {
                questionText.setText("Sorry! Have a error!");
                answerLayoutA.setEnabled(false);
                answerLayoutB.setEnabled(false);
                answerLayoutC.setEnabled(false);
                answerLayoutD.setEnabled(false);
                answerLayoutE.setEnabled(false);
            } else {
                questionText.setText(qi.getQuestion());
                correctAnswer = qi.getCorrect();
                Log.e("answer", correctAnswer);

                // Each new question gets a fresh allowance of removals from the help menu.
                remainingChances = 5;
                answerTextA.setText(qi.getAnswer0());
                answerTextB.setText(qi.getAnswer1());
                answerTextC.setText(qi.getAnswer2());
                answerTextD.setText(qi.getAnswer3());
                answerTextE.setText(qi.getAnswer4());

                answerLayoutA.setEnabled(true);
                answerLayoutB.setEnabled(true);
                answerLayoutC.setEnabled(true);
                answerLayoutD.setEnabled(true);
                answerLayoutE.setEnabled(true);
                // Rows hidden by the eliminate help option are shown again for the new question.
                answerLayoutA.setVisibility(View.VISIBLE);
                answerLayoutB.setVisibility(View.VISIBLE);
                answerLayoutC.setVisibility(View.VISIBLE);
                answerLayoutD.setVisibility(View.VISIBLE);
                answerLayoutE.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onQuestionListLoaded(String config) {
        // Parsing and saving run on the thread pool; onProgressUpdate and onPostExecute run on the
        // UI thread, where the dialog and views may be touched.
        new AsyncTask<String, Integer, Boolean>() {
            // Written in the background by parseQuestions and read by updateProgress to scale the
            // percent.
            private int total;

            @Override
            protected Boolean doInBackground(String... contents) {
                return parseQuestions(contents);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateProgress(values);
            }

            protected Boolean parseQuestions(String... contents) {
                boolean success = true;
                try {
                    JSONObject jObj = new JSONObject(contents[0]);
                    // A missing "data_list" throws JSONException, which fails the whole load.
                    JSONObject dataList = jObj.getJSONObject("data_list");
                    JSONArray questions = dataList.getJSONArray("list_question");

                    total = questions.length();
                    // The parsed count is kept in the activity field, though pickQuestion later
                    // replaces it with the stored count.
                    questionCount = total;

                    for (int i = 0; i < total; i++) {
                        JSONObject q = questions.getJSONObject(i);

                        QuestionItem questionItem = new QuestionItem();
                        // optString gives an empty string for a missing key, and showQuestion
                        // shows such a question as the error message.
                        questionItem.setQuestion(q.optString("question"));
                        questionItem.setCorrect(q.optString("correct"));

                        // A missing "incorrect" array throws and fails the whole load, the same as
                        // a missing list.
                        JSONArray wrongs = q.getJSONArray("incorrect");

                        // All five options A to E are read from the "incorrect" array. When the
                        // correct answer is not among its first five, it takes a random one's place.
                        boolean listed = false;
                        for (int k = 0; k < 5; k++) {
                            // An "incorrect" array with fewer than five entries makes a getString
                            // call here or below throw, which fails the whole load.
                            listed = listed || wrongs.getString(k).equals(questionItem.getCorrect());
                        }
                        if (!listed) {
                            // put replaces the entry at that index. Example: correct "X" with
                            // incorrect ["a","b","c","d","e"] and a draw of 2 gives
                            // ["a","b","X","d","e"], so X becomes option C.
                            wrongs.put(random.nextInt(5), questionItem.getCorrect());
                        }
                        questionItem.setAnswer0(wrongs.getString(0));
                        questionItem.setAnswer1(wrongs.getString(1));
                        questionItem.setAnswer2(wrongs.getString(2));
                        questionItem.setAnswer3(wrongs.getString(3));
                        questionItem.setAnswer4(wrongs.getString(4));

                        dao.saveQuestion(questionItem);

                        // i is zero-based, so progress is reported from 0 up to total - 1.
                        publishProgress(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
                return success;
            }

            protected void updateProgress(Integer... values) {
                super.onProgressUpdate(values);
                // Integer division truncates. Example: i = 3, total = 8 gives 300 / 8 = 37; the
                // last update with total 8 is 87, not 100. With total 0 no progress is published,
                // so this never divides by zero.
                int percent = (values[0] * 100) / total;
                progressDialog.setMessage(getString(R.string.loading) + " " + percent + "%");
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The dialog is dismissed on both outcomes before the result is handled.
                progressDialog.dismiss();
                if (success) {
                    prefs.setVersion(2, version);
                    // A fresh load restarts progress under key 2 at level 1, in prefs and on
                    // screen.
                    prefs.setLevel(2, 1);
                    correctCount = 1;
                    levelText.setText(correctCount + "");
                    showQuestion(1);
                } else {
                    // Any JSONException during parsing ends up here, with nothing applied to
                    // prefs.
                    lostConnectionDialog.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first; here only the five answer rows and the help button are
        // acted on, and other ids fall to the empty default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lnl_a:
                highlightAnswer(answerLayoutA, answerTextA, optionLabelA);
                break;

            case R.id.lnl_b:
                highlightAnswer(answerLayoutB, answerTextB, optionLabelB);
                break;

            case R.id.lnl_c:
                highlightAnswer(answerLayoutC, answerTextC, optionLabelC);
                break;

            case R.id.lnl_d:
                highlightAnswer(answerLayoutD, answerTextD, optionLabelD);
                break;

            case R.id.lnl_e:
                highlightAnswer(answerLayoutE, answerTextE, optionLabelE);
                break;

            case R.id.btn_help:
                tracker.track(0, Analytics.EventType.USE_HELP);
                helpDialog.show();
                break;

            default:

                break;
        }
    }

    private void highlightAnswer(final LinearLayout answerLayout, final TextView answer, final TextView label) {
        // The same method serves all five rows; the three arguments are the tapped row, its answer
        // text and its letter label.
        tracker.track(0, Analytics.EventType.PRESS_BUTTON);

        // highlight the selected option
        answerLayout.setBackgroundResource(R.drawable.bg_result_selected);
        label.setTextColor(getResources().getColor(R.color.orange_A700));

        // waitAnimation is the neutral "wait" effect after a tap. Its end handler
        // decides right or wrong, and in the wrong case it swaps in a new listener before reusing
        // the same animation.
        waitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Every row is locked while the animation plays, so a second tap cannot start
                // another judgement. Only showQuestion enables them again.
                answerLayoutA.setEnabled(false);
                answerLayoutB.setEnabled(false);
                answerLayoutC.setEnabled(false);
                answerLayoutD.setEnabled(false);
                answerLayoutE.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Correctness is judged by the displayed text of the tapped row, not by its
                // letter. Example: if correctAnswer "X" was put into slot 2, only a tap on row C
                // matches.
                if (answer.getText().equals(correctAnswer)) {
                    answerLayout.setBackgroundResource(R.drawable.bg_result_right);
                    label.setTextColor(getResources().getColor(R.color.green_700));
                    tracker.track(0, Analytics.EventType.CLAPS);
                    correctAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answerText.setText(correctAnswer);
                            onCorrectAnswer();
                            // Once the correct animation ends, the row goes back to its normal
                            // background and label colour.
                            answerLayout.setBackgroundResource(R.drawable.btn_answer_press);
                            label.setTextColor(getResources().getColor(R.color.brown_500));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    answerLayout.startAnimation(correctAnimation);
                } else {
                    answerLayout.setBackgroundResource(R.drawable.bg_result_failed);
                    label.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tracker.track(0, Analytics.EventType.FAIL_WHA_WHA_VERSION);
                    wrongAnswerDialog.show();
                    // Replacing the listener means the second run of waitAnimation does not judge
                    // again; it only keeps the popup up for one animation length before closing
                    // the screen.
                    waitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            wrongAnswerDialog.dismiss();
                            // finish() only asks for the activity to close, so setStatus still
                            // runs right after it.
                            finish();
                            prefs.setStatus(2, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    answerLayout.startAnimation(waitAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        answerLayout.startAnimation(waitAnimation);
    }

    @Override
    protected void initHelpDialog() {
        // The order of helpOptions matters, because onAction and the price lookups use
        // positions 0, 1 and 2.
        helpOptions = new ArrayList<MenuItem>();
        helpOptions.add(new MenuItem(R.drawable.ic_delete_ans, "eliminate the wrong answer", 50));
        helpOptions.add(new MenuItem(R.drawable.ic_skip_level, "Skip this level", 120));
        helpOptions.add(new MenuItem(R.drawable.ic_qa, "Ask your friend", 0));

        helpDialog = new MenuListDialog(this, R.layout.popup_help_90s, helpOptions, new DialogActionListener() {
            @Override
            public void onAction(int position) {
                helpDialog.dismiss();
                tracker.track(0, Analytics.EventType.CLICK);
                int result;
                switch (position) {
                    case 0:
                        // Only affordability is checked here; the price is deducted inside
                        // eliminateWrongOption, once per option actually hidden.
                        if (score >= helpOptions.get(0).getPrice()) {
                            // keep picking random options until one is removed or no more may be
                            do {
                                // nextInt(5) returns 0 to 4, one value per row A to E.
                                switch (random.nextInt(5)) {
                                    case 0:
                                        result = eliminateWrongOption(answerTextA, answerLayoutA);
                                        break;

                                    case 1:
                                        result = eliminateWrongOption(answerTextB, answerLayoutB);
                                        break;

                                    case 2:
                                        result = eliminateWrongOption(answerTextC, answerLayoutC);
                                        break;

                                    case 3:
                                        result = eliminateWrongOption(answerTextD, answerLayoutD);
                                        break;

                                    case 4:
                                        result = eliminateWrongOption(answerTextE, answerLayoutE);
                                        break;

                                    default:
                                        // nextInt(5) never reaches this case; the assignment keeps
                                        // result definitely assigned for the loop test.
                                        result = 0;
                                        break;
                                }
                            } while (result != -1);
                        } else {
                            messageDialog.show();
                        }
                        break;

                    case 1:
                        // Skipping costs 120, the price at position 1, and needs at least that
                        // much score.
                        if (score >= helpOptions.get(1).getPrice()) {
                            skipLevel();
                        } else {
                            messageDialog.show();
                        }
                        break;

                    case 2:
                        // This option is free, so no score check; the screenshot is taken once
                        // storage permission is held, otherwise permission is asked for first.
                        if (hasStoragePermission()) {
                            saveScreenshotIfPermitted();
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
     * Example: score 200 and level 5 become 80 and 6, both saved to prefs before a new random
     * question is shown.
     */
    protected void skipLevel() {
        correctCount++;
        score -= helpOptions.get(1).getPrice();
        tracker.track(0, Analytics.EventType.BOOST);
        scoreText.setText(score + "");
        levelText.setText(correctCount + "");
        prefs.setScore(score);
        prefs.setLevel(2, correctCount);
        showQuestion(correctCount);
    }

    private int eliminateWrongOption(TextView textView, LinearLayout answerLayout) {
        int result;
        // Worked case: with remainingChances at 5 and four wrong rows, each removal lowers it by
        // one, so after four removals it is 1 and any later draw hits the correct or a hidden row
        // and returns -1 at once, with no charge.
        if (textView.getText().equals(correctAnswer) || answerLayout.getVisibility() != View.VISIBLE) {
            // An option that cannot be removed stops the loop once remainingChances has dropped
            // to 1 (or 0, when every option is hidden). Until then the caller keeps drawing.
            result = remainingChances <= 1 ? -1 : 0;
        } else {
            // INVISIBLE keeps the row's space in the layout, so the remaining rows do not shift.
            answerLayout.setVisibility(View.INVISIBLE);
            score -= helpOptions.get(0).getPrice();
            tracker.track(0, Analytics.EventType.BOOST);
            prefs.setScore(score);
            scoreText.setText(score + "");
            remainingChances--;
            result = -1;
        }
        return result;
    }

    protected void pickQuestion() {
        // The id range comes from the stored count under key 2, so ids are assumed to run from 1
        // to that count.
        questionCount = (int) dao.countEntries(2);
        int newQuestion;
        do {
            // Example: with 10 stored questions nextInt gives 0 to 9, so ids 1 to 10; a draw equal
            // to the current id is redrawn, so the same question never shows twice in a row.
            newQuestion = random.nextInt(questionCount) + 1;
        } while (currentQuestion == newQuestion);
        currentQuestion = newQuestion;
    }
}
