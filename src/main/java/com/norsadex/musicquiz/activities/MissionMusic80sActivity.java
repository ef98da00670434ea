/*
 * Runs a timed mission round for the quiz kept under key 1 in prefs, on top of the letter-quiz
 * screen it extends. The mission number and the remaining milliseconds are stored in prefs, so the
 * round survives leaving the screen. onTick saves the time each second, onPause stops the timer,
 * and onResume restarts it from the saved value or closes the screen when none is left. A correct
 * answer stops the timer, and the continue button clears both stored values before closing. When
 * time runs out the player can pay 30 score for another 600000 ms or leave.
 */
package com.norsadex.musicquiz.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.TimeFormatter;

public class MissionMusic80sActivity extends LetterQuizActivity {
	
	private int missionNumber, missionCount;
	private CountDownTimer countDownTimer;
	private ProgressBar timeProgressBar;
	private TextView timeTextView;
    private ConfirmDialog timeoutDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_music80s);
		setupViews();
		fetchQuestions();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		timeProgressBar = (ProgressBar) findViewById(R.id.progress_time);
		timeTextView = (TextView) findViewById(R.id.tv_mission_time);
		// Progress is in milliseconds: 10 * 60 * 1000 = 600000. The bar starts full and each tick
		// lowers it to the time left.
		timeProgressBar.setMax(10 * 60 * 1000);
		timeProgressBar.setProgress(10 * 60 * 1000);
		initTimeoutDialog();
	}
	
	private void initTimeoutDialog() {
		 timeoutDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", "no", new DialogActionListener() {
			
			@Override
			public void onAction(int id) {
				timeoutDialog.dismiss();
				switch (id) {
				case R.id.btn_positive:
					// buy more mission time with coins
					if (score >= 30) {
						// Takes 30 from the stored score, then restarts at 600000 ms; onTick saves
						// that back into prefs so onResume keeps it. Below 30 nothing is charged,
						// and the message dialog decides whether to close.
						score -=30;
						prefs.setScore(score);
						scoreText.setText(score + "");
						startCountDown(10 * 60 *1000);
					} else {
						messageDialog.show();
					}
					break;
				case R.id.btn_negative:
					finish();
					break;
				default:
					break;
				}
			}
		});
		 TextView tvTitlePopup = (TextView) timeoutDialog.findViewById(R.id.tv_title_popup);
		 TextView tvTitle = (TextView) timeoutDialog.findViewById(R.id.tv_title);
		 TextView tvMessage = (TextView) timeoutDialog.findViewById(R.id.tv_message);
		 tvTitlePopup.setText("timeout");
		 tvTitle.setText("Do you want to add 5 minutes with 30 coins?");
		 tvMessage.setText("");
	}

	@Override
	protected void fetchQuestions() {
		// nextInt(missionCount) + 1 gives mission numbers 1 to missionCount; nextInt throws if
		// missionCount is zero.
		missionCount = (int) dao.countEntries(1);
		// A zero mission number means no mission is in progress, so a new one is drawn; otherwise
		// the stored value is reused as the mission number.
		if (prefs.getMission(1) == 0) {
			// pick a new mission that differs from the previous one
			do {
				missionNumber = random.nextInt(missionCount) + 1;
			} while (missionNumber == prefs.getLevel(1));
			prefs.setMission(1, missionNumber);
		} else {
			missionNumber = prefs.getMission(1);
		}
		// Runs once from onCreate; onResume, which comes after, starts the timer from the saved
		// time.
		showQuestion(missionNumber);
		progressDialog.dismiss();
	}

	@Override
	protected void skipLevel() {
		// Skipping costs 10 score and draws a number unlike both the level and the current
		// mission. The number is stored so a restart returns to it.
		do {
			missionNumber = random.nextInt(missionCount) + 1;
		} while (missionNumber == prefs.getLevel(1) || missionNumber == prefs.getMission(1));
		prefs.setMission(1, missionNumber);
		score -= 10;
		scoreText.setText(score + "");
		prefs.setScore(score);
		showQuestion(missionNumber);
	}

	@Override
	protected void onCorrectAnswer() {
		score += 100;
		// Moving key 1 from mission to cooldown makes the play screen count the cooldown once the
		// mission time is cleared.
		prefs.setMissionActive(1, false);
		prefs.setCooldownRunning(1, true);
		// Cancelled so no later tick overwrites the saved time and onFinish cannot raise the
		// timeout dialog over the result.
		if(countDownTimer != null)
			countDownTimer.cancel();
		coinText.setText("100");
		scoreText.setText(score + "");
		prefs.setScore(score);
		nextQuestionDialog.show();
	}

	@Override
	protected void initNextQuestionDialog() {
		nextQuestionDialog = new ConfirmDialog(this, R.layout.popup_next_question, "continue", null, new DialogActionListener() {
			
			@Override
			public void onAction(int actionId) {
				// Clearing both values ends the mission: the next fetchQuestions draws a new
				// number, and the play screen stops showing mission time.
				prefs.setMissionTime(1, 0);
				prefs.setMission(1, 0);
				finish();
			}
		});
		coinText = (TextView) nextQuestionDialog.findViewById(R.id.tv_coin);
		nextQuestionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		answerText = (TextView) nextQuestionDialog.findViewById(R.id.tv_ans);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onTick has already saved the remaining time, so this only pauses; onResume continues
		// from that value, less at most one tick.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		restoreTimer();
	}
	
	private void restoreTimer() {
		// Zero means the time ran out, was cleared by the continue button, or was never set. In
		// that case the screen closes instead of starting an empty timer.
		int remainingTime = prefs.getMissionTime(1);
		if (remainingTime > 0) {
			startCountDown(remainingTime);
		} else {
			finish();
		}
	}
	
	private void startCountDown(int timeInMillis) {
		// Only one timer may run, since each writes the same pref every second, for example when
		// the timeout dialog buys more time.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeInMillis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				timeTextView.setText(TimeFormatter.format(millisUntilFinished));
				timeProgressBar.setProgress((int)millisUntilFinished);
				prefs.setMissionTime(1, (int)millisUntilFinished);
			}
			
			@Override
			public void onFinish() {
				timeTextView.setText(TimeFormatter.format(0L));
				// Both values are cleared before the dialog, so if the screen is left now,
				// onResume finds no time and closes.
				prefs.setMissionTime(1, 0);
				prefs.setMission(1, 0);
				tracker.track(0, Analytics.EventType.TIME_UP);
				timeoutDialog.show();
			}
		};
		countDownTimer.start();
	}
	
	@Override
	protected void initMessageDialog() {
		messageDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", null, new DialogActionListener() {
			
			@Override
			public void onAction(int id) {
				messageDialog.dismiss();
				// Closes the screen only when no mission time remains, as after a timeout the
				// player could not pay for; otherwise the round goes on.
				int remainingTime = prefs.getMissionTime(1);
				if(remainingTime == 0){
					finish();
				}
			}
		});
		TextView tvTitlePopup = (TextView) messageDialog.findViewById(R.id.tv_title_popup);
		TextView tvTitle = (TextView) messageDialog.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) messageDialog.findViewById(R.id.tv_message);
		tvTitle.setText("you can not afford to do this!");
		tvTitlePopup.setText("oops!");
		tvMessage.setText("");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops any pending revealRunnable posts on handler so they do not run after back closes
		// the screen.
		handler.removeCallbacks(revealRunnable);
	}
}
