/*
 * Runs a timed mission round for the quiz kept under key 2 in prefs, built on the question screen
 * it extends. The mission number and remaining milliseconds are stored in prefs. onTick saves the
 * time each second, onPause stops the timer, and onResume restarts it from that value or closes
 * the screen when it is zero. fetchQuestions and pickQuestion both reuse a stored mission or draw
 * one other than currentQuestion, and skipLevel updates currentQuestion too. A correct answer
 * stops the timer, the continue button clears the stored mission, and a timeout offers 600000 more
 * ms for 30 score.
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

public class MissionMusic90sActivity extends QuestionActivity {
	private int missionNumber, missionCount;
	private CountDownTimer countDownTimer;
	private ProgressBar timeProgressBar;
	private TextView timeTextView;
	private ConfirmDialog timeoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_music90s);
		setupViews();
		fetchQuestions();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		timeProgressBar = (ProgressBar) findViewById(R.id.progress_time);
		timeTextView = (TextView) findViewById(R.id.tv_mission_time);
		// Units are milliseconds (600000 for ten minutes), matching the values onTick passes to
		// setProgress.
		timeProgressBar.setMax(10 * 60 * 1000);
		timeProgressBar.setProgress(10 * 60 * 1000);
		initTimeoutDialog();
	}

	private void initTimeoutDialog() {
		timeoutDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", "no", new DialogActionListener() {
			
			@Override
			public void onAction(int buttonId) {
				timeoutDialog.dismiss();
				switch (buttonId) {
				case R.id.btn_positive:
					// buy more mission time with coins
					if(score >= 30){
						// Charges 30 and restarts the full 600000 ms. With less than 30, the
						// message dialog closes the screen only if no time remains.
						score -= 30;
						prefs.setScore(score);
						scoreText.setText(score + "");
						startCountDown(10 * 60 * 1000);
					}else{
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
	protected void onResume() {
		super.onResume();
		restoreTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
	
	private void restoreTimer() {
		// Zero means time ran out or the mission was finished, so the screen closes; any positive
		// value resumes where the last tick left off.
		int remainingTime = prefs.getMissionTime(2);
		if(remainingTime > 0){
			startCountDown(remainingTime);
		}else{
			finish();
		}
	}
	
	private void startCountDown(int timeInMillis) {
		// Only one timer may run, since each writes the same pref every second.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeInMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				timeTextView.setText(TimeFormatter.format(millisUntilFinished));
				timeProgressBar.setProgress((int) millisUntilFinished);
				// Saving on every tick lets onPause cancel without losing more than about one
				// second.
				prefs.setMissionTime(2, (int) millisUntilFinished);
			}

			@Override
			public void onFinish() {
				timeTextView.setText(TimeFormatter.format(0L));
				// Cleared before the dialog, so leaving now makes onResume close the screen and
				// the next fetch draw a new mission.
				prefs.setMissionTime(2, 0);
				prefs.setMission(2, 0);
				tracker.track(0, Analytics.EventType.TIME_UP);
				timeoutDialog.show();
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void fetchQuestions() {
		// nextInt(missionCount) + 1 yields 1 to missionCount; missionCount must be positive or
		// nextInt throws.
		missionCount = (int) dao.countEntries(2);
		// A zero stored mission means start fresh; otherwise the stored value is reused as the mission
		// number.
		if (prefs.getMission(2) == 0) {
			do {
				// Here the excluded number is currentQuestion, whereas skipLevel excludes the
				// level and the stored mission.
				missionNumber = random.nextInt(missionCount) + 1;
			} while (missionNumber == currentQuestion);
			prefs.setMission(2, missionNumber);
		}else{
			missionNumber = prefs.getMission(2);
		}
		showQuestion(missionNumber);
		progressDialog.dismiss();
	}
	
	@Override
	protected void initNextQuestionDialog() {
		nextQuestionDialog = new ConfirmDialog(this, R.layout.popup_next_question, "continue", null, new DialogActionListener() {
			
			@Override
			public void onAction(int actionId) {
				// Ends the mission: with both values zero, the play screen stops showing mission
				// time and the next visit draws a new number.
				prefs.setMissionTime(2, 0);
				prefs.setMission(2, 0);
				finish();
			}
		});
		coinText = (TextView) nextQuestionDialog.findViewById(R.id.tv_coin);
		nextQuestionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		answerText = (TextView) nextQuestionDialog.findViewById(R.id.tv_ans);
	}

	@Override
	protected void onCorrectAnswer() {
		score += 100;
		// Marks key 2 as in cooldown; the play screen counts it down once the mission time is
		// zero.
		prefs.setMissionActive(2, false);
		prefs.setCooldownRunning(2, true);
		// Stops ticks so the saved time is not overwritten and onFinish cannot raise the timeout
		// dialog.
		if(countDownTimer != null)
			countDownTimer.cancel();
		coinText.setText("100");
		scoreText.setText(score + "");
		prefs.setScore(score);
		nextQuestionDialog.show();
	}

	@Override
	protected void skipLevel() {
		do {
			// Costs 10 score. The new number must differ from the level and the current stored
			// mission, and it is saved so a restart returns to it.
			missionNumber = random.nextInt(missionCount) + 1;
		} while (missionNumber == prefs.getLevel(2) || missionNumber == prefs.getMission(2));
		prefs.setMission(2, missionNumber);
		// Kept in currentQuestion so fetchQuestions and pickQuestion avoid or reuse it.
		currentQuestion = missionNumber;
		score -= 10;
		scoreText.setText(score + "");
		prefs.setScore(score);
		showQuestion(missionNumber);
	}

	@Override
	protected void initMessageDialog() {
		messageDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", null, new DialogActionListener() {
			
			@Override
			public void onAction(int id) {
				messageDialog.dismiss();
				// Closes only when no mission time remains, as after a timeout the player could
				// not pay for; otherwise the round continues.
				int remainingTime = prefs.getMissionTime(2);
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
	protected void pickQuestion() {
		// No mission: a new one other than currentQuestion is drawn, shown and stored.
		if(prefs.getMission(2) == 0){
			do {
				missionNumber = random.nextInt(missionCount) + 1;
			} while (missionNumber == currentQuestion);
			// currentQuestion moves with the stored mission, so the next draw excludes this
			// number.
			currentQuestion = missionNumber;
			prefs.setMission(2, missionNumber);
		}else{
			// With a mission stored, currentQuestion is set to it so the same question comes back.
			currentQuestion = prefs.getMission(2);
		}
	}
}
