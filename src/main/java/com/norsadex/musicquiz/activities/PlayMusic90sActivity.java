/*
 * Hosts the 90s question quiz and the way into its mission, keeping mission and cooldown state
 * under key 2 in prefs. On each resume, refreshTimeButton shows a running mission time, a disabled
 * cooldown, or the mission button. It starts one CountDownTimer that saves the flagged time back
 * every second. startMission writes fresh times and opens MissionMusic90sActivity, which updates
 * the same prefs while this screen is paused. A finished cooldown brings back the mission button,
 * and an expired mission offers a restart for 10 score.
 */
package com.norsadex.musicquiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.TimeFormatter;

public class PlayMusic90sActivity extends QuestionActivity {
	private TextView timeTextView;
    private ImageButton missionButton;
    private CountDownTimer countDownTimer;
    private ConfirmDialog timeoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music_90s);
		setupViews();
		fetchQuestions();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// The stored level for key 2 seeds correctCount and the level label.
		correctCount = prefs.getLevel(2);
		missionButton = (ImageButton) findViewById(R.id.btn_mission);
		timeTextView = (TextView) findViewById(R.id.btn_time);
		levelText.setText(correctCount + "");
		missionButton.setOnClickListener(this);
		timeTextView.setOnClickListener(this);
		initTimeoutDialog();
	}

	private void initTimeoutDialog() {
		timeoutDialog = new ConfirmDialog(this, R.layout.popup_message, "ok", "no", new DialogActionListener() {
			
			@Override
			public void onAction(int id) {
				timeoutDialog.dismiss();
				switch (id) {
				case R.id.btn_positive:
					if (score >= 10) {
						// Costs 10 score and restarts with fresh times; below 10, the message
						// dialog is shown instead.
						score -= 10;
						prefs.setScore(score);
						startMission(true);
					} else {
						messageDialog.show();
					}
					break;
					
				case R.id.btn_negative:
					// Mission time is zero here, so the refresh shows the remaining cooldown or,
					// if none, the mission button.
					refreshTimeButton();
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
		tvTitle.setText("do you want 5 minutes with 10 coin?");
		tvMessage.setText("");
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so the display reflects times the mission screen saved while
		// this one was paused.
		refreshTimeButton();
		super.onResume();
	}

	// shows the running mission time, the cooldown, or the mission button
	private void refreshTimeButton() {
		int cooldownTime = prefs.getCooldownTime(2);
		int missionTime = prefs.getMissionTime(2);
		// Mission time is checked first, so a cooldown stored by startMission waits until the
		// mission time is zero.
		if (missionTime > 0) {
			prefs.setMissionActive(2, true);
			missionButton.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			timeTextView.setEnabled(true);
			timeTextView.setText(TimeFormatter.format(missionTime));
			timeTextView.setBackgroundResource(R.drawable.btn_time);
			startCountDown(missionTime);
		} else if (cooldownTime > 0) {
			prefs.setCooldownRunning(2, true);
			missionButton.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			// Disabled during cooldown, so taps on the time cannot reopen the mission.
			timeTextView.setEnabled(false);
			timeTextView.setText(TimeFormatter.format(cooldownTime));
			timeTextView.setBackgroundResource(R.drawable.btn_time_disable);
			prefs.setMissionActive(2, false);
			startCountDown(cooldownTime);
		} else {
			prefs.setCooldownRunning(2, false);
			missionButton.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
		}
	}
	
	private void startCountDown(int timeInMillis) {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeInMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				timeTextView.setText(TimeFormatter.format(millisUntilFinished));
				// The flags set by refreshTimeButton decide which of the two times each tick
				// saves.
				if (prefs.isMissionActive(2)) {
					prefs.setMissionTime(2, (int) millisUntilFinished);
				} else if (prefs.isCooldownRunning(2)) {
					prefs.setCooldownTime(2, (int) millisUntilFinished);
				}
			}

			@Override
			public void onFinish() {
				timeTextView.setText(TimeFormatter.format(0L));
				// Cooldown is checked first; once it is cleared both times are zero, so the
				// refresh shows the mission button.
				if (prefs.isCooldownRunning(2)) {
					prefs.setCooldownTime(2, 0);
					refreshTimeButton();
				} else if (prefs.isMissionActive(2)) {
					// Clearing the mission number makes the mission screen draw a new one after a
					// paid restart.
					prefs.setMissionTime(2, 0);
					prefs.setMission(2, 0);
					tracker.track(0, Analytics.EventType.TIME_UP);
					timeoutDialog.show();
				}
			}
		};
		countDownTimer.start();
	}

	protected void cancelCountDown() {
		if(countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_mission:
			startMission(true);
			break;
			
		case R.id.btn_time:
			// Opens the mission without new times, so it continues from the saved remainder.
			if(prefs.isMissionActive(2))
				startMission(false);
			break;	
		default:
			break;
		}
	}
	
	private void startMission(boolean restart){
		if(restart){
			// 30 * 60 * 1000 = 1800000 ms of cooldown and 10 * 60 * 1000 = 600000 ms of mission,
			// both overwriting any saved values.
			prefs.setCooldownTime(2, 30*60*1000);
			prefs.setMissionTime(2, 10*60*1000);
		}
		Intent intent = new Intent(this, MissionMusic90sActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onTick has already saved the time, so this only pauses; onResume restarts from prefs.
		cancelCountDown();
	}
}
