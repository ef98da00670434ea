/*
 * Offers two ways to earn coins, a regular ad and a rewarded video, each gated by a five-minute
 * cooldown measured from a time stored in CoinPreferences. updateAvailability must be called to
 * compute the wait minutes, set button states and status texts, and show the dialog; onClick then
 * reads those cached minutes. A watched ad stores the current time and adds 50 coins before
 * notifying the listener.
 */
package com.norsadex.musicquiz.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.activities.BaseQuizActivity;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.util.CoinPreferences;
import com.norsadex.musicquiz.util.ToastHelper;

import java.util.Calendar;

import loveplayer.ads.manager.RewardedAd;

public class CoinRewardDialog extends BaseDialog {
    private TextView showAdsButton;
    private TextView watchVideoButton;

    private TextView adsStatusText;
    private TextView rewardStatusText;

    private RewardedAd rewardedAd;

    private CoinPreferences coinPrefs;

    /**
     * Cooldown in minutes shared by both buttons, and also the base for the remaining-minutes
     * messages.
     */
    private final int requiredMinutes = 5;
    private boolean adsReady = false;
    /**
     * Minutes since the last ad, cached by updateAvailability; it stays 0 until that method runs.
     */
    private int adsWaitMinutes;
    private int videoWaitMinutes;

    public CoinRewardDialog(Context context, DialogActionListener listener) {
        super(context, listener);
        setContentView(R.layout.popup_add_coin);

        coinPrefs = CoinPreferences.getInstance(context);

        setupCloseButton();
    }

    @Override
    protected void setupCloseButton() {
        // Called from the constructor after setContentView, so the superclass finds btn_exit and
        // this method finds the coin views in popup_add_coin.
        super.setupCloseButton();

        adsStatusText = (TextView) findViewById(R.id.earnCoinAdsStatus);
        showAdsButton = (TextView) findViewById(R.id.myTextViewShowAds);
        showAdsButton.setOnClickListener(this);

        rewardStatusText = (TextView) findViewById(R.id.earnCoinRewardStatus);
        watchVideoButton = (TextView) findViewById(R.id.myTextViewWatchVideo);
        // The video button starts disabled; updateAvailability enables it only when the rewarded
        // ad has loaded.
        watchVideoButton.setEnabled(false);
        watchVideoButton.setOnClickListener(this);

        rewardedAd = RewardedAd.getInstance(context);
    }

    @Override
    public void onClick(View view) {
        // The superclass logs the click and handles btn_exit, so the cases below only see the two
        // earn buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.myTextViewShowAds:
                if (adsReady) {
                    // Both checks use values cached by the last updateAvailability call; showing
                    // the ad casts the context to BaseQuizActivity, so the dialog must be opened
                    // from one.
                    if (adsWaitMinutes >= requiredMinutes) {
                        //Show an ad
                        ((BaseQuizActivity) context).showAd();

                        Calendar calendar = Calendar.getInstance();
                        // Saving the current time as the last ad time restarts the five-minute
                        // cooldown for the next updateAvailability.
                        coinPrefs.setLastAdsTime(calendar.getTimeInMillis());
                        //Plus 50 coin
                        int coins = coinPrefs.getScore();
                        coinPrefs.setScore(coins + 50);

                        dismiss();
                        if (listener != null) {
                            listener.onAction(R.id.myTextViewShowAds);
                        }
                    } else {
                        // For example, with adsWaitMinutes of 3 the message gets 5 - 3 = 2 as the
                        // remaining minutes.
                        String notiText = String.format(context.getString(R.string.time_out_earncoin),
                                requiredMinutes - adsWaitMinutes);
                        ToastHelper.getInstance(context).show(notiText);
                    }
                } else {
                    ToastHelper.getInstance(context).show(context.getString(R.string.try_earn_coin_next_time));
                }
                break;

            case R.id.myTextViewWatchVideo:
                if (rewardedAd.isLoaded()) {
                    // Unlike the ad branch, no time or coins are stored here; the dialog only
                    // shows the video and closes.
                    if (videoWaitMinutes >= requiredMinutes) {
                        //Show Reward video
                        rewardedAd.show();
                        dismiss();
                    } else {
                        String notiText = String.format(context.getString(R.string.time_out_earncoin),
                                requiredMinutes - videoWaitMinutes);
                        ToastHelper.getInstance(context).show(notiText);
                    }
                } else {
                    ToastHelper.getInstance(context).show(context.getString(R.string.try_earn_coin_next_time));
                }
                break;
        }
    }

    /**
     * Entry point that shows the dialog: result says whether a regular ad is ready, while the
     * rewarded ad's loaded state is read directly.
     */
    public void updateAvailability(boolean result) {
        adsReady = result;
        if (result) {
            showAdsButton.setEnabled(true);
            long lastCoinTime = coinPrefs.getLastAdsTime();
            if (lastCoinTime <= 0) {
                adsWaitMinutes = 60;
            }

            Calendar now = Calendar.getInstance();
            Calendar past = Calendar.getInstance();
            int curDay = now.get(Calendar.DAY_OF_YEAR);
            past.setTimeInMillis(lastCoinTime);

            // A last ad on an earlier day of the year counts as 60 minutes, well past the
            // cooldown.
            if (past.get(Calendar.DAY_OF_YEAR) < curDay) {
                adsWaitMinutes = 60;
            } else {
                // Each time is cut to whole minutes since the epoch before subtracting, so
                // 10:02:59 to 10:05:00 gives 3 minutes, not about 2.
                int timeFromLast = (int) (now.getTimeInMillis() / (1000L * 60L)) -
                        (int) (past.getTimeInMillis() / (1000L * 60L));
                adsWaitMinutes = timeFromLast;
            }

            if (adsWaitMinutes >= requiredMinutes) {
                adsStatusText.setText(context.getString(R.string.earn_coin_avaiable));
            } else {
                String notiText = String.format(context.getString(R.string.time_out_earncoin),
                        requiredMinutes - adsWaitMinutes);

                adsStatusText.setText(notiText);
            }
        } else {
            showAdsButton.setEnabled(false);
            adsStatusText.setText(context.getString(R.string.earn_coin_not_avaiable));
        }

        // The video section repeats the same day check and minute arithmetic, using the last
        // reward time instead.
        if (rewardedAd.isLoaded()) {
            watchVideoButton.setEnabled(true);
            long lastRewardTime = coinPrefs.getLastRewardTime();
            if (lastRewardTime <= 0) {
                videoWaitMinutes = 60;
            }

            Calendar now = Calendar.getInstance();
            Calendar past = Calendar.getInstance();
            int curDay = now.get(Calendar.DAY_OF_YEAR);
            past.setTimeInMillis(lastRewardTime);

            if (past.get(Calendar.DAY_OF_YEAR) < curDay) {
                videoWaitMinutes = 60;
            } else {
                int timeFromLast = (int) (now.getTimeInMillis() / (1000L * 60L)) -
                        (int) (past.getTimeInMillis() / (1000L * 60L));
                videoWaitMinutes = timeFromLast;
            }

            if (videoWaitMinutes >= requiredMinutes) {
                rewardStatusText.setText(context.getString(R.string.earn_coin_avaiable));
            } else {
                String notiText = String.format(context.getString(R.string.time_out_earncoin),
                        requiredMinutes - videoWaitMinutes);
                rewardStatusText.setText(notiText);
            }
        } else {
            watchVideoButton.setEnabled(false);
            rewardStatusText.setText(context.getString(R.string.earn_coin_not_avaiable));
        }


        // The dialog is shown last, after both sections reflect the current ad and cooldown state.
        show();
    }
}
