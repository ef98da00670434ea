/*
 * Runs the quiz's start screen: it loads two quiz categories from stored configuration, opens the
 * matching play screen when a category button is tapped, and toggles sound and music flags kept in
 * CoinPreferences. onCreate must build the views and dialogs before loadMenuItems, because a parse
 * problem shows the connection dialog, whose retry button reruns the same load. It also starts ads
 * through a startup check and forwards app pause and resume to AdManager. It signs in to game
 * services through a GameHelper created once in onCreate, started 500 ms after onStart and stopped
 * in onStop.
 */
package com.norsadex.musicquiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.norsadex.musicquiz.MainApplication;
import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.dialog.ConfirmDialog;
import com.norsadex.musicquiz.listener.DialogActionListener;
import com.norsadex.musicquiz.model.CategoryItem;
import com.norsadex.musicquiz.util.Analytics;
import com.norsadex.musicquiz.util.CoinPreferences;
import com.norsadex.musicquiz.util.GameServices;
import com.norsadex.musicquiz.util.GameHelper;
import com.norsadex.musicquiz.util.RateUtil;

import java.util.ArrayList;
import java.util.List;

import loveplayer.ads.callback.StartupCallback;
import loveplayer.ads.manager.AdManager;
import loveplayer.ads.core.AppLifecycle;
import loveplayer.ads.dialog.ExitDialog;
import loveplayer.ads.util.AdsInitializer;
import loveplayer.ads.crypto.Codec;
import loveplayer.ads.util.StartupHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, GameHelper.GameHelperListener {

  protected boolean autoStart = false;
  protected GameHelper gameHelper;
  protected int requestedClients = 1;
  private ImageButton soundButton;
  private ImageButton musicButton;
  private CoinPreferences settings;
  private Analytics analytics;
  private ConfirmDialog exitDialog;
  private AdManager adManager;
  /**
   * Either holds exactly two entries from loadMenuItems or fewer; index 0 backs the 80s button and
   * index 1 the 90s button.
   */
  private List<CategoryItem> menuItems;
  private ConfirmDialog connectionDialog;
  private GameServices gameServices;
  private ExitDialog backDialog;
  private MainApplication app;
  /**
   * Stays -1 until loadMenuItems reaches a decoded payload; it then takes that payload's "ver", or
   * 0 when the key is missing, and openCategory passes it on as apiVer.
   */
  private int apiVersion = -1;
  /**
   * Delays the sign-in by 500 ms after onStart; onStop removes the pending run so it cannot start
   * after the activity stops.
   */
  Handler handler = new Handler();
  /**
   * Reads gameHelper only when it runs, which is after onCreate has created it.
   */
  Runnable signInStarter = new Runnable() {
    @Override
    public void run() {
      gameHelper.start(MainActivity.this);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    settings = CoinPreferences.getInstance(this);
    analytics = Analytics.getInstance(this);

    // Must run before loadMenuItems below: showConnectionError uses the connectionDialog built
    // here.
    setupViews();

    gameServices = new GameServices(this);
    // Assigned before initAds because both startup callbacks call app.startAds.
    app = (MainApplication) getApplication();

    initAds();

    // Always true the first time, because gameHelper starts as null; getGameHelper assigns the
    // field.
    if (gameHelper == null) {
      getGameHelper();
    }

    gameHelper.setListener(this);

    // Back presses open this dialog (see onBackPressed), not exitDialog.
    backDialog = new ExitDialog(this, ExitDialog.Type.TYPE_1);
    adManager = AdManager.getInstance(this);
    // App-wide resume and pause events drive the ad manager; the listener reads adManager when it
    // is called, and that field is set just above.
    app.setLifecycleListener(new AppLifecycle.Listener() {
      @Override
      public void onResumed() {
        adManager.resume();
      }

      @Override
      public void onPaused() {
        adManager.pause();
      }
    });

    menuItems = new ArrayList<>();
    // A parse failure leaves menuItems empty and shows the connection dialog.
    try {
      loadMenuItems();
    } catch (Exception e) {
      e.printStackTrace();
      showConnectionError();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Both icons are refreshed from the stored flags on every resume, so they match whatever was
    // saved while the screen was away.
    if (settings.isSoundOn()) {
      soundButton.setImageResource(R.drawable.ic_sound_on);
    } else {
      soundButton.setImageResource(R.drawable.ic_sound_off);
    }

    if (settings.isMusicOn()) {
      musicButton.setImageResource(R.drawable.ic_musicon);
    } else {
      musicButton.setImageResource(R.drawable.ic_musicoff);
    }

    // Submits the stored score on every resume, including the first one after onCreate.
    gameServices.submitScore("YOUR_LEADERBOARD_ID", settings.getScore());
  }

  private void loadMenuItems() throws Exception {
    String dataJson = settings.getConfig();
    // Cleared first so a retry from the connection dialog replaces the list instead of appending;
    // if parsing throws part way, the entries added so far stay, for example just one, and both
    // buttons then show the dialog because the size is below 2.
    menuItems.clear();
    // The stored config is a JSON object whose "data" string holds the encoded payload; optString
    // returns an empty string when the key is absent, so the method returns with menuItems empty
    // and no dialog, and the dialog appears only when a category button is tapped.
    String encoded = new JSONObject(dataJson).optString("data");
    if (encoded != null && !encoded.equals("")) {
      // The decoded text must itself parse as a JSON object; a JSONException here propagates to
      // the caller, which shows the connection dialog.
      String data = Codec.decode(encoded);
      JSONObject json = new JSONObject(data);
      if (json != null) {
        apiVersion = json.optInt("ver");
        JSONArray categories = json.optJSONArray("data_list");
        // Exactly two categories are accepted; a list of 1 or 3 shows the dialog and leaves
        // menuItems empty, although apiVersion has already been updated.
        if (categories != null && categories.length() == 2) {
          for (int i = 0; i < categories.length(); i++) {
            CategoryItem ci = new CategoryItem();
            // An entry that is not an object makes menu null, so the next line throws and the
            // caller's catch shows the dialog.
            JSONObject menu = categories.optJSONObject(i);
            // Missing fields fall back to the opt defaults: an empty string for cat and title, 0
            // for type and ver.
            ci.setCat(menu.optString("cat"));
            ci.setTitle(menu.optString("title"));
            ci.setType(menu.optInt("type"));
            ci.setVersion(menu.optInt("ver"));

            menuItems.add(ci);
          }

        } else {
          showConnectionError();
        }
      } else {
        showConnectionError();
      }
    }
  }

  private void initAds() {
    // Both outcomes run the same sequence, finishing the check, initialising and preparing ads,
    // then app.startAds, so ads start whether the check passes or fails.
    StartupHelper.check(this, new StartupCallback() {
      @Override
      public void onSuccess() {
        StartupHelper.finish(MainActivity.this);
        AdsInitializer.init(MainActivity.this);
        AdsInitializer.prepare(MainActivity.this);
        app.startAds();
      }

      @Override
      public void onFailure() {
        StartupHelper.finish(MainActivity.this);
        AdsInitializer.init(MainActivity.this);
        AdsInitializer.prepare(MainActivity.this);
        app.startAds();
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void setupViews() {
    ImageButton btn80 = (ImageButton) findViewById(R.id.btn_80s);
    ImageButton btn90 = (ImageButton) findViewById(R.id.btn_90s);
    soundButton = (ImageButton) findViewById(R.id.btn_sound);
    ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
    ImageButton btnRank = (ImageButton) findViewById(R.id.btn_rank);
    musicButton = (ImageButton) findViewById(R.id.btn_music);

    // The positive button finishes the activity and the negative one dismisses the dialog; every
    // press is tracked first.
    exitDialog = new ConfirmDialog(MainActivity.this, R.layout.popup_message, "ok", "no",
            new DialogActionListener() {
              @Override
              public void onAction(int action) {
                analytics.track(0, Analytics.EventType.CLICK);
                switch (action) {
                  case R.id.btn_negative:
                    exitDialog.dismiss();
                    break;
                  case R.id.btn_positive:
                    finish();
                    break;
                }
              }
            });

    btn80.setOnClickListener(this);
    btn90.setOnClickListener(this);
    btnShare.setOnClickListener(this);
    soundButton.setOnClickListener(this);
    musicButton.setOnClickListener(this);
    btnRank.setOnClickListener(this);

    // Built with no negative label; btn_exit finishes the activity and btn_positive reruns
    // loadMenuItems, showing this dialog again if that throws.
    connectionDialog = new ConfirmDialog(MainActivity.this, R.layout.popup_lost_connection, "try again", null,
            new DialogActionListener() {
              @Override
              public void onAction(int buttonId) {
                analytics.track(0, Analytics.EventType.CLICK);
                switch (buttonId) {
                  case R.id.btn_exit:
                    finish();
                    break;
                  case R.id.btn_positive:
                    try {
                      loadMenuItems();
                    } catch (Exception e) {
                      e.printStackTrace();
                      showConnectionError();
                    }
                    break;
                }
              }
            });

  }

  private void showConnectionError() {
    connectionDialog.show();
  }

  @Override
  public void onClick(View v) {
    // Every tap is tracked before dispatch, including ids that match no case.
    analytics.track(0, Analytics.EventType.CLICK);
    switch (v.getId()) {
      // Without both categories (stored data missing or not valid) the connection dialog is shown.
      case R.id.btn_80s:
        if (menuItems.size() < 2) {
          showConnectionError();
        } else {
          openCategory(menuItems.get(0));
        }
        break;

      case R.id.btn_90s:
        if (menuItems.size() < 2) {
          showConnectionError();
        } else {
          openCategory(menuItems.get(1));
        }
        break;

      // The music and sound buttons flip the stored flag and set the icon for the new state at
      // once, using the same icons onResume chooses.
      case R.id.btn_music:
        if (settings.isMusicOn()) {
          settings.setMusicOn(false);
          musicButton.setImageResource(R.drawable.ic_musicoff);
        } else {
          settings.setMusicOn(true);
          musicButton.setImageResource(R.drawable.ic_musicon);
        }
        break;

      case R.id.btn_rank:
        gameServices.showLeaderboard("YOUR_LEADERBOARD_ID");
        break;

      case R.id.btn_share:
        // The shared link is the application_url string with the package name appended.
        RateUtil.share(this, getString(R.string.app_name), getString(R.string.application_url) + getPackageName());
        break;
      case R.id.btn_sound:
        if (settings.isSoundOn()) {
          settings.setSoundOn(false);
          soundButton.setImageResource(R.drawable.ic_sound_off);
        } else {
          settings.setSoundOn(true);
          soundButton.setImageResource(R.drawable.ic_sound_on);
        }
        break;
    }
  }

  private void openCategory(CategoryItem ci) {
    // Type 1 opens the 80s screen with type 1; any other type, such as 0 from a missing field,
    // opens the 90s screen with type 2.
    app.trackAction(2);
    if (ci.getType() == 1) {
      Intent intent = new Intent(this, PlayMusic80sActivity.class);
      // Extras carry the category's own version and cat plus apiVersion, which is -1 if no payload
      // was ever decoded.
      intent.putExtra("version", ci.getVersion());
      intent.putExtra("cat", ci.getCat());
      intent.putExtra("type", 1);
      intent.putExtra("apiVer", apiVersion);
      startActivity(intent);
    } else {
      Intent intent = new Intent(this, PlayMusic90sActivity.class);
      intent.putExtra("version", ci.getVersion());
      intent.putExtra("cat", ci.getCat());
      intent.putExtra("type", 2);
      intent.putExtra("apiVer", apiVersion);
      startActivity(intent);
    }
  }

  @Override
  public void onBackPressed() {
    // Back opens the exit dialog instead of finishing the activity directly.
    backDialog.open();
  }

  @Override
  protected void onStart() {
    super.onStart();
    handler.postDelayed(signInStarter, 500);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops the helper even if the delayed start has not run yet, then cancels that pending start.
    gameHelper.stop();
    handler.removeCallbacks(signInStarter);
  }

  /**
   * Lazily creates the helper once, with the client and autostart values current at the first call.
   */
  public GameHelper getGameHelper() {
    if (gameHelper == null) {
      gameHelper = new GameHelper(this, requestedClients);
      gameHelper.setAutoStart(autoStart);
    }

    return gameHelper;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes results on to the game helper, which also provides the Google API client used
    // below.
    gameHelper.onActivityResult(requestCode, resultCode, data);
  }

  protected GoogleApiClient getGameApiClient() {
    return gameHelper.getApiClient();
  }

  protected boolean isGameConnected() {
    return gameHelper.isConnected();
  }

  /**
   * Public wrappers over the protected accessors; both end in the helper built by getGameHelper.
   */
  public boolean isConnected() {
    return isGameConnected();
  }

  public GoogleApiClient getGoogleApiClient() {
    return getGameApiClient();
  }

  /**
   * Sign-in results arrive here through the listener set in onCreate; neither callback changes
   * this screen.
   */
  @Override
  public void onConnectionFailed() {

  }

  @Override
  public void onConnected() {

  }
}
