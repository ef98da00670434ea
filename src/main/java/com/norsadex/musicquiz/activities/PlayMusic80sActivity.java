/*
 * Hosts the 80s letter quiz and the way into its mission, with key 1 in prefs holding the shared
 * mission and cooldown state. refreshTimeButton reads the saved times and shows a counting mission
 * time, a disabled cooldown time, or the mission button. It then starts one CountDownTimer that
 * writes back whichever time is flagged. startMission stores fresh times and opens
 * MissionMusic80sActivity; this screen is paused meanwhile, so only the mission screen updates the
 * mission time. When the timer ends, a finished cooldown brings the mission button back and an
 * expired mission offers a paid restart.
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

public class PlayMusic80sActivity extends LetterQuizActivity implements View.OnClickListener {
	
    private TextView timeTextView;
    private ImageButton missionButton; 
    private ConfirmDialog timeoutDialog;
    private CountDownTimer countDownTimer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music_80s);
		soundEnabled = false;
		setupViews();
		fetchQuestions();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		// The stored level for key 1 seeds correctCount and the level label.
		correctCount = prefs.getLevel(1);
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
						score -=10;
						prefs.setScore(score);
						startMission(true);
					} else {
						messageDialog.show();
					}
					break;

				case R.id.btn_negative:
					// Declining refreshes the button: mission time is now zero, so any remaining
					// cooldown counts down, or the mission button returns.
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
		// The refresh runs before super.onResume and reads times the mission screen may have
		// changed while this one was paused.
		soundEnabled = false;
		refreshTimeButton();
		super.onResume();
	}

	private void startMission(boolean restart) {
		if(restart){
			// Sets the cooldown to 1800000 ms (30 min) and the mission to 600000 ms (10 min).
			// refreshTimeButton checks mission time first, so the cooldown only counts once the
			// mission time is zero.
			prefs.setCooldownTime(1, 30*60*1000);
			prefs.setMissionTime(1, 10*60*1000);
		}
		Intent intent = new Intent(this, MissionMusic80sActivity.class);
		startActivity(intent);
	}
	
	private void startCountDown(int timeInMillis) {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(timeInMillis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				timeTextView.setText(TimeFormatter.format(millisUntilFinished));
				// Only one of the two times is written per tick, chosen by the flags
				// refreshTimeButton set.
				if(prefs.isMissionActive(1)) {
					prefs.setMissionTime(1, (int) millisUntilFinished);
				}
				else if(prefs.isCooldownRunning(1)){
					prefs.setCooldownTime(1, (int) millisUntilFinished);
				}
			}
			
			@Override
			public void onFinish() {
				timeTextView.setText(TimeFormatter.format(0L));
				// Cooldown is checked first; clearing it leaves both times at zero, so the refresh
				// shows the mission button again.
				if(prefs.isCooldownRunning(1)) {
					prefs.setCooldownTime(1, 0);
					refreshTimeButton();
				}
				else if (prefs.isMissionActive(1)) {
					// The mission number is cleared too, so the mission screen draws a new one
					// after a paid restart.
					prefs.setMissionTime(1, 0);
					prefs.setMission(1, 0);
					tracker.track(0, Analytics.EventType.TIME_UP);
					timeoutDialog.show();
				}
			}
		};
		countDownTimer.start();
	}

	// shows the running mission time, the cooldown, or the mission button
	private void refreshTimeButton() {
		int cooldownTime = prefs.getCooldownTime(1);
		int missionTime = prefs.getMissionTime(1);
		// Example: after a correct answer, mission 0 and cooldown 1800000 give the disabled
		// cooldown display; both at zero give the mission button.
		if(missionTime > 0){
			prefs.setMissionActive(1, true);
			missionButton.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			timeTextView.setEnabled(true);
			timeTextView.setText(TimeFormatter.format(missionTime));
			timeTextView.setBackgroundResource(R.drawable.btn_time);
			startCountDown(missionTime);
		}else if(cooldownTime > 0){
			prefs.setCooldownRunning(1, true);
			missionButton.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			// Disabled during cooldown, so taps on the time cannot reopen the mission.
			timeTextView.setEnabled(false);
			timeTextView.setText(TimeFormatter.format(cooldownTime));
			timeTextView.setBackgroundResource(R.drawable.btn_time_disable);
			prefs.setMissionActive(1, false);
			startCountDown(cooldownTime);
		}else{
			prefs.setCooldownRunning(1, false);
			missionButton.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
		}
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
			// startMission(false) leaves the saved times as they are, so the mission resumes with
			// the time left.
			if(prefs.isMissionActive(1))
				startMission(false);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onTick has already saved the time, so cancelling only pauses; onResume restarts from
		// prefs.
		cancelCountDown();
	}

}
