/*
 * Shows a launch screen with a progress counter while it downloads the app configuration, then
 * opens the main screen. On first launch it seeds the stored preferences with default levels,
 * sound and music settings and a starting balance of 100 coins. A failed download shows a dialog
 * whose try-again button restarts the load and resets the counter. Back is ignored, so the screen
 * is left only by exiting from that dialog or by moving on once the configuration is valid.
 */
package com.norsadex.musicquiz.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.task.JsonLoader;
import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.RequestBuilder;
import com.norsadex.musicquiz.util.CoinPreferences;
import com.norsadex.musicquiz.util.Analytics;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import loveplayer.ads.crypto.Codec;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView loadingText;
    private Handler handler;
    private CoinPreferences prefs;
    private Analytics tracker;
    private ConfirmDialog connectionDialog;
    private JsonLoader configLoader;
    /**
     * Passed to MainActivity as the "data" extra; it is empty unless other code sets it.
     */
    public static String launchData = "";

    private final int maxProgress = 100;
    private int progress = 0;
    // Advances the loading indicator every 100 ms, stopping short of 100%
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter climbs one step per tick but stops at 99, so it never shows 100% while
            // waiting. Reaching 99 takes about 9.9 seconds.
            if (progress < maxProgress - 1) {
                progress++;
            }
            progressBar.setProgress(progress);
            loadingText.setText(getString(R.string.loading) + progress + "%" );
            // Removing before posting keeps at most one pending tick, even if run is called from
            // elsewhere.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.setMax(maxProgress);
        handler = new Handler();
        prefs = CoinPreferences.getInstance(this);
        tracker = Analytics.getInstance(this);
        // Runs only on the first launch; after that the stored values are kept as they are.
        if (!prefs.isInitialized()) {
            prefs.setInitialized(true);
            prefs.setLevel(1, 1);
            prefs.setLevel(2, 1);
            prefs.setSoundOn(true);
            prefs.setScore(100);
            prefs.setMusicOn(true);
        }
        connectionDialog = new ConfirmDialog(
            this,
            R.layout.popup_lost_connection,
            "try again",
            null,
            new DialogActionListener() {
                @Override
                public void onAction(int buttonId) {
                    tracker.track(0, Analytics.EventType.CLICK);
                    switch (buttonId) {
                        case R.id.btn_positive:
                            loadConfig();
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
        loadConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating tick, which would otherwise keep posting itself after the screen is
        // gone.
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Each attempt restarts the counter from 0 and starts a new loader. This is needed for
     * retries, because an AsyncTask can run only once.
     */
    private void loadConfig() {
        progress = 0;
        progressBar.setProgress(0);
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 100);
        configLoader = new JsonLoader(this, new JsonLoader.LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError() {
                showConnectionError();
            }

            @Override
            public void onResult(String json) {
                if (json == null || json.equals("")) {
                    showConnectionError();
                    return;
                }
                try {
                    handleConfig(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    showConnectionError();
                }
            }
        });
        long time = (new Date().getTime()) / 1000L;
        try {
            final String jsonString = RequestBuilder.buildRequest(time + "", getPackageName(), "category");
            final String encryptedJson = Codec.encode(jsonString);
            configLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.SERVER_URL, encryptedJson);
        } catch (JSONException e) {
            e.printStackTrace();
            showConnectionError();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showConnectionError();
        } catch (Exception e) {
            e.printStackTrace();
            showConnectionError();
        }

    }

    /**
     * The config is accepted only if its decoded data has a "ver" greater than 0; a missing ver
     * reads as 0 and is refused. The raw response, not the decoded data, is what gets saved.
     */
    private void handleConfig(String jsonString) throws Exception {
        final JSONObject jsonObject = new JSONObject(jsonString);
        final String data = jsonObject.optString("data");
        if (data == null || data.equals("")) {
            showConnectionError();
            return;
        }

        final String jsonData = Codec.decode(data);
        final JSONObject dataObject = new JSONObject(jsonData);
        if (dataObject != null)
        if (dataObject.optInt("ver") > 0) {
            prefs.saveConfig(jsonString);
            openMainActivity();
        } else {
            showConnectionError();
        }
    }

    private void showConnectionError() {
        connectionDialog.show();
    }

    private void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("data", launchData);
        startActivity(intent);
        // Closing the splash screen means pressing back in MainActivity will not return to it.
        finish();
    }

    /**
     * Left empty so back cannot close the screen during loading.
     */
    @Override
    public void onBackPressed() {

    }
}
