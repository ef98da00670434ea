/*
 * Hosts the shared parts of a quiz screen: the coin balance, the settings, connection-loss,
 * message and next-question dialogs, rewarded-ad coins, the question-list download and screenshot
 * sharing. Subclasses must set their layout and call setupViews from onCreate before the first
 * onResume, because onResume writes to scoreText and reads lostConnectionDialog. fetchQuestions
 * either downloads and decodes a new question list and passes it to onQuestionListLoaded, or goes
 * straight to showQuestion. The stored coin balance in prefs is the source of truth: score is
 * reloaded from it on each resume, after each reward and after the add-coin dialog closes.
 */
package com.norsadex.musicquiz.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsadex.musicquiz.MainApplication;
import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.database.MusicQuizDao;
import com.norsadex.musicquiz.dialog.CoinRewardDialog;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.dialog.MenuListDialog;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.task.JsonLoader;
import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.RequestBuilder;
import com.norsadex.musicquiz.util.CoinPreferences;
import com.norsadex.musicquiz.util.NetworkUtil;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.ToastHelper;
import com.norsadex.musicquiz.util.RateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import loveplayer.ads.crypto.Codec;
import loveplayer.ads.manager.AdEvents;
import loveplayer.ads.manager.AdManager;
import loveplayer.ads.manager.RewardedAd;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseQuizActivity extends AppCompatActivity implements View.OnClickListener {
    protected CoinPreferences prefs;
    protected Analytics tracker;
    protected Random random;
    protected MusicQuizDao dao;
    protected ToastHelper messageUtil;
    protected ConfirmDialog lostConnectionDialog;
    protected Dialog settingsDialog;
    protected ProgressDialog progressDialog;
    /**
     * score mirrors the stored coin balance; correctCount is both the saved level for this type
     * and the index passed to showQuestion.
     */
    protected int version, apiVersion, type, score, correctCount, mistakes;
    protected String category;
    protected boolean soundEnabled;
    protected Animation rotateAnimation;
    protected ImageButton addCoinButton, settingButton;
    protected TextView coinText, levelText, scoreText, answerText;
    protected ConfirmDialog messageDialog, nextQuestionDialog;
    private RewardedAd bonusAd;
    private AdManager adManager;
    private MainApplication app;
    protected LinearLayout rootLayout;
    protected File imageDir;
    protected MenuListDialog helpDialog;
    private JsonLoader questionListLoader;
    private CoinRewardDialog addCoinDialog;

    /**
     * Only reacts to losing the connection; getting it back does not hide the dialog here, since
     * onResume does that.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtil.isConnected(context)) {
                if (lostConnectionDialog != null) {
                    lostConnectionDialog.show();
                }
            }
        }
    };

    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Reads the launch extras, where a missing number defaults to 1 and a missing "cat" leaves
     * category null. It then makes sure the image folder exists and wires up ads and rewards
     * before any views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = CoinPreferences.getInstance(this);
        tracker = Analytics.getInstance(this);
        dao = MusicQuizDao.getInstance(this);
        messageUtil = ToastHelper.getInstance(this);
        random = new Random();

        final Intent intent = getIntent();
        version = intent.getIntExtra("version", 1);
        apiVersion = intent.getIntExtra("apiVer", 1);
        category = intent.getStringExtra("cat");
        type = intent.getIntExtra("type", 1);

        imageDir = new File(AppConfig.IMAGE_DIR);
        // mkdir creates only the last folder level, so this needs the parent path to exist
        // already; saveScreenshot uses mkdirs instead.
        if (!imageDir.exists()) imageDir.mkdir();
        initAdsAndBonus();

    }

    /**
     * Sets up three reward and ad paths that all write to shared state. A finished rewarded ad
     * adds coins, the app-level ad listener is routed to AdManager, and the add-coin dialog
     * refreshes the balance when closed.
     */
    private void initAdsAndBonus() {
        bonusAd = RewardedAd.getInstance(this);
        bonusAd.setListener(new RewardedAd.Listener() {
            @Override
            public void onAdClosed() {
                // Loads the next rewarded ad as soon as one closes, so one is ready for the next
                // request.
                bonusAd.loadAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onRewarded(int amount, String type) {
                // Adds a fixed 80 coins to the stored balance, so a stored 100 becomes 180, and
                // records the time of the reward in milliseconds.
                int total = prefs.getScore();
                total += 80;
                prefs.setScore(total);
                Calendar calendar = Calendar.getInstance();
                prefs.setLastRewardTime(calendar.getTimeInMillis());
                ToastHelper.getInstance(BaseQuizActivity.this).show(String.format(getString(R.string.bonus_coins_msg), 80));
                // Takes the new balance into the score field too, so the next change starts from it.
                score = prefs.getScore();
                scoreText.setText(score + "");
            }
        });


        app = (MainApplication) getApplication();
        adManager = AdManager.getInstance(this);
        app.setAdListener(new AdEvents.Listener() {
            @Override
            public void onShow() {
                adManager.show();
            }

            @Override
            public void onLoad() {
                adManager.load();
            }
        });

        addCoinDialog = new CoinRewardDialog(
            this,
            new DialogActionListener() {
                @Override
                public void onAction(int buttonId) {
                    addCoinDialog.dismiss();
                    // The dialog may have stored new coins: show them and count on from them.
                    score = prefs.getScore();
                    scoreText.setText("" + score);
                }
            }
        );

    }

    /**
     * Needs the layout to be set already, because it looks up the coin, level and score views. The
     * progress dialog is shown here and cannot be cancelled, so it stays up until fetchQuestions
     * or a subclass dismisses it.
     */
    protected void setupViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        progressDialog.setCancelable(false);

        initDialogs();

        addCoinButton = (ImageButton) findViewById(R.id.btn_add_coin);
        levelText = (TextView) findViewById(R.id.tv_level);
        scoreText = (TextView) findViewById(R.id.tv_scores);
        settingButton = (ImageButton) findViewById(R.id.btn_setting);

        addCoinButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);

        rootLayout = (LinearLayout) findViewById(R.id.root);
    }

    /**
     * Builds all dialogs in one pass; the init methods it calls can be overridden by subclasses.
     */
    protected void initDialogs() {
        lostConnectionDialog = new ConfirmDialog(
            this,
            R.layout.popup_lost_connection,
            "try again",
            null,
            new DialogActionListener() {
                @Override
                public void onAction(int buttonId) {
                    tracker.track(0, Analytics.EventType.ADD_COIN);
                    switch (buttonId) {
                        case R.id.btn_positive:
                            // Try again repeats the download and then runs the resume steps, which
                            // reload the score and hide this dialog if the network is back.
                            fetchQuestions();
                            onResume();
                            break;
                        case R.id.btn_exit:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        );
        initSettingsDialog();
        initMessageDialog();
        initHelpDialog();
        initNextQuestionDialog();
    }

    /**
     * Continue writes the new level number and shows the question at index correctCount, which
     * onCorrectAnswer has already moved forward.
     */
    protected void initNextQuestionDialog() {
        nextQuestionDialog = new ConfirmDialog(
            this,
            R.layout.popup_next_question,
            "continue",
            null,
            new DialogActionListener() {
                @Override
                public void onAction(int buttonId) {
                    tracker.track(0, Analytics.EventType.ADD_COIN);
                    levelText.setText(correctCount + "");
                    showQuestion(correctCount);
                }
            }
        );

        // coinText and answerText belong to this dialog's layout, not the activity's, so they are
        // only valid after this method has run.
        coinText = (TextView) nextQuestionDialog.findViewById(R.id.tv_coin);
        // Makes the next-question popup fill the whole screen.
        nextQuestionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerText = (TextView) nextQuestionDialog.findViewById(R.id.tv_ans);
    }



    protected void initHelpDialog() {

    }


    /**
     * The message dialog always shows the same fixed "can not afford" text; OK just closes it.
     */
    protected void initMessageDialog() {
        messageDialog = new ConfirmDialog(
            this,
            R.layout.popup_message,
            "ok",
            null,
            new DialogActionListener() {
                @Override
                public void onAction(int buttonId) {
                    messageDialog.dismiss();
                }
            }
        );

        TextView title = (TextView) messageDialog.findViewById(R.id.tv_title_popup);
        TextView message = (TextView) messageDialog.findViewById(R.id.tv_title);
        TextView extra = (TextView) messageDialog.findViewById(R.id.tv_message);

        message.setText("you can not afford to do this!");
        title.setText("oops!");
        extra.setText("");
    }

    /**
     * Builds the settings popup from a custom layout. The sound and music toggles write straight
     * to prefs, rate opens the store page for this package, and close dismisses it. Back cannot
     * cancel it.
     */
    private void initSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.popup_setting, null);
        builder.setView(layout);
        final ToggleButton btnSound = (ToggleButton) layout.findViewById(R.id.btn_sound);
        final ToggleButton btnMusic = (ToggleButton) layout.findViewById(R.id.btn_music);
        final LinearLayout btnRate = (LinearLayout) layout.findViewById(R.id.btn_rate);
        final ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_exit);
        settingsDialog = builder.create();

        btnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.setSoundOn(isChecked);
                tracker.setEnabled(true);
            }
        });
        // The listener is attached before the toggle is set from prefs, so restoring a stored on
        // state fires it once and writes the same value back.
        btnSound.setChecked(prefs.isSoundOn());

        btnMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.setMusicOn(isChecked);
                tracker.setEnabled(true);
            }
        });
        btnMusic.setChecked(prefs.isMusicOn());

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.track(0, Analytics.EventType.CLICK);
                RateUtil.openStore(BaseQuizActivity.this, getPackageName());
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.track(0, Analytics.EventType.CLICK);
                settingsDialog.dismiss();
            }
        });
        // A transparent window background lets the custom layout's own shape show.
        settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        settingsDialog.setCancelable(false);
    }

    /**
     * Each correct answer adds 30 coins, moves the level up by one and saves both. With score 100
     * and correctCount 4 this gives 130 and 5, and prefs stores level 5 for this type.
     */
    protected void onCorrectAnswer() {
        score += 30;
        correctCount++;
        coinText.setText("30");
        prefs.setLevel(type, correctCount);
        scoreText.setText("" + score);
        prefs.setScore(score);
        tracker.track(0, Analytics.EventType.CORRECT);
        nextQuestionDialog.show();

    }

    /**
     * Empty here; subclasses show the question at the given index.
     */
    protected void showQuestion(int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setEnabled(true);
        // Registered on every resume and unregistered on every pause.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reloads the balance on each resume, so coins earned on another screen show up here.
        score = prefs.getScore();
        scoreText.setText("" + score);
        if (NetworkUtil.isConnected(this)) {
            if (lostConnectionDialog.isShowing()) lostConnectionDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.setEnabled(false);
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new question list is downloaded only when the version passed in the intent differs from
     * the version stored for this type. Otherwise the progress dialog is closed and the current
     * level's question is shown. Every failure, including an empty body or a missing data field,
     * ends in the lost-connection dialog.
     */
    protected void fetchQuestions() {
        if (version != prefs.getVersion(type)) {
            questionListLoader = new JsonLoader(this, new JsonLoader.LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError() {
                    showLostConnection();
                }

                @Override
                public void onResult(String json) {
                    if (json == null || json.equals("")) {
                        showLostConnection();
                        return;
                    }

                    try {
                        final JSONObject jsonObject = new JSONObject(json);
                        // optString gives an empty string when "data" is missing, so a reply
                        // without it also ends in the lost-connection dialog.
                        final String data = jsonObject.optString("data");
                        if (data == null || data.equals("")) {
                            showLostConnection();
                            return;
                        }
                        // The reply's data field is decoded before parsing, matching the encoding
                        // of the request.
                        final String jsonData = Codec.decode(data);
                        onQuestionListLoaded(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLostConnection();
                    }

                }
            });
            // The request carries the current time in whole seconds; for example, 12345678 ms
            // becomes 12345.
            long time = (new Date().getTime()) / 1000L;
            try {
                final String jsonString = RequestBuilder.buildListRequest(time + "", getPackageName(), "view_list", apiVersion, category);
                final String encryptedJson = Codec.encode(jsonString);
                // The thread-pool executor lets this load run alongside other tasks instead of
                // waiting in the serial queue.
                questionListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.SERVER_URL, encryptedJson);

            } catch (JSONException e) {
                e.printStackTrace();
                showLostConnection();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                showLostConnection();
            } catch (Exception e) {
                e.printStackTrace();
                showLostConnection();
            }

        } else {
            progressDialog.dismiss();
            showQuestion(correctCount);
        }
    }

    /**
     * Empty here; subclasses parse the decoded list.
     */
    protected void onQuestionListLoaded(String jsonString) {

    }

    private void showLostConnection() {
        lostConnectionDialog.show();
    }

    /**
     * Logs one click for every tap, and the setting and add-coin cases log a second one.
     */
    @Override
    public void onClick(View view) {
        tracker.track(0, Analytics.EventType.CLICK);
        switch (view.getId()) {
            case R.id.btn_setting:
                tracker.track(0, Analytics.EventType.CLICK);
                settingsDialog.show();
                break;
            case R.id.btn_add_coin:
                // Only while the add-coin dialog is closed, it is told whether the app currently
                // has a rewarded ad available.
                if (!addCoinDialog.isShowing()) {
                    tracker.track(0, Analytics.EventType.CLICK);
                    addCoinDialog.updateAvailability(app.hasRewardedAd());
                }
                break;
            default:
                break;
        }
    }

    public void showAd() {
        app.displayAd();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen first, and only then is the ad hook called.
        super.onBackPressed();
        app.showAdOnAction(2);
    }

    /**
     * Runs for any permission result whatever the request code, and checks the permission again,
     * so a refusal just does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        saveScreenshotIfPermitted();
    }
    /**
     * Below Android M, permissions are granted at install time, so the check always returns true
     * there. From M on it returns false at the first of the two storage permissions that is not
     * granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && storagePermissions != null) {
            for (String permission : storagePermissions) {
                final int result = ActivityCompat.checkSelfPermission(this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, 10101);
    }

    public void saveScreenshotIfPermitted() {
        if (hasStoragePermission()) {
            saveScreenshot();
        }
    }

    /**
     * Saves the root layout as a JPEG named after the current time in milliseconds, then offers it
     * to other apps through a share chooser. Any error, including a failed folder or file write,
     * shows an unsuccessful toast.
     */
    protected void saveScreenshot() {
        try {
            Date currentDate = new Date();
            imageDir = new File(AppConfig.IMAGE_DIR);
            // mkdirs creates missing parent folders too.
            if (imageDir == null || !imageDir.exists()) imageDir.mkdirs();
            String path = imageDir.getAbsolutePath() + "/" + currentDate.getTime() + ".jpg";

            // The drawing cache exists only while it is enabled, so the bitmap is made from it
            // before the cache is turned off again.
            rootLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
            rootLayout.setDrawingCacheEnabled(false);
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                // The stream is closed even if compression or flush throws.
                outputStream.close();
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(shareIntent, "Share using..."));
        } catch (Throwable e) {
            ToastHelper.getInstance(this).show(getString(R.string.unsuccessful));
            e.printStackTrace();
        }

    }
}
