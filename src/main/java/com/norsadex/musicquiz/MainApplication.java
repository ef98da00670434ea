/*
 * Configures the app at startup: after super.onCreate it turns ads debug off, runs AppInitializer,
 * and stores in AppConfig a key read and converted by AppInitializer plus three fixed key names.
 */
package com.norsadex.musicquiz;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.norsadex.musicquiz.util.AppConfig;
import com.norsadex.musicquiz.util.AppInitializer;

import loveplayer.ads.config.AdsConfig;
import loveplayer.ads.core.AdsApplication;

public class MainApplication extends AdsApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    AdsConfig.debug = false;
    AppInitializer.init(this);
    AppConfig.appKey = AppInitializer.toKey(AppInitializer.readKey(this));
    AppConfig.timeKey = "time";
    AppConfig.pkKey = "pk";
    AppConfig.actionKey = "action";
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex is installed here, before onCreate runs.
    MultiDex.install(base);
  }
}
