/*
 * Wraps one private SharedPreferences file, named "musicquiz", behind a single lazily created
 * instance. Each value has its own key. Per-type and per-slot values put the number after the key
 * name, for example level_2 or mission_time_3, so every type and every slot is stored separately.
 * Every write goes through a small helper that applies a one-key edit. A getter right after a
 * setter sees the new value, while the disk write happens in the background.
 */
package com.norsadex.musicquiz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Everything the app keeps between runs: coins, switches, levels and list versions per type
 * (1 = 80s, 2 = 90s), the saved config, ad times and the mission state per slot.
 */
public class CoinPreferences {
    private static CoinPreferences instance;
    /**
     * Opened once in the constructor and shared by every getter and setter of the instance.
     */
    private final SharedPreferences preferences;

    private CoinPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        preferences = context.getSharedPreferences("musicquiz", Context.MODE_PRIVATE);
    }

    public static synchronized CoinPreferences getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the long-lived instance keeps no reference to an
            // activity.
            instance = new CoinPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so the
        // following reads already return the new value.
        preferences.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getScore() {
        // Starts at 0 coins when nothing has been stored.
        return preferences.getInt("score", 0);
    }

    public void setScore(int score) {
        putInt("score", score);
    }

    public boolean isSoundOn() {
        // Sound and music both default to on when no choice has been stored.
        return preferences.getBoolean("sound", true);
    }

    public void setSoundOn(boolean on) {
        putBoolean("sound", on);
    }

    public boolean isMusicOn() {
        return preferences.getBoolean("music", true);
    }

    public void setMusicOn(boolean on) {
        putBoolean("music", on);
    }

    public int getLevel(int type) {
        // A type with no stored level starts at 1. For example, type 2 reads key level_2, and the
        // quiz test sets it to 4 to check that a new list restarts at 1.
        return preferences.getInt("level_" + type, 1);
    }

    public void setLevel(int type, int level) {
        putInt("level_" + type, level);
    }

    public int getVersion(int type) {
        // Defaults to 0, meaning no question list has been stored for the type. The quiz test
        // waits for type 2 to read 1 as the sign that the download has finished.
        return preferences.getInt("version_" + type, 0);
    }

    public void setVersion(int type, int version) {
        putInt("version_" + type, version);
    }

    public String getConfig() {
        // Returns "" when no config has been saved, and the image base url works the same way.
        return preferences.getString("config", "");
    }

    public void saveConfig(String config) {
        putString("config", config);
    }

    public String getImageBaseUrl() {
        return preferences.getString("image_base_url", "");
    }

    public void saveImageBaseUrl(String url) {
        putString("image_base_url", url);
    }

    public boolean isInitialized() {
        // False until set, so a fresh install reads as not initialized.
        return preferences.getBoolean("initialized", false);
    }

    public void setInitialized(boolean initialized) {
        putBoolean("initialized", initialized);
    }

    public long getLastAdsTime() {
        // Defaults to 0 when no ad has been shown, so any elapsed-time check against the current
        // time sees a very long gap.
        return preferences.getLong("last_ads_time", 0);
    }

    public void setLastAdsTime(long time) {
        putLong("last_ads_time", time);
    }

    public long getLastRewardTime() {
        return preferences.getLong("last_reward_time", 0);
    }

    public void setLastRewardTime(long time) {
        putLong("last_reward_time", time);
    }

    /** The question number of the slot's mission, 0 when none is drawn. */
    public int getMission(int slot) {
        // A slot with no stored value reads 0, which is the no-mission value.
        return preferences.getInt("mission_" + slot, 0);
    }

    public void setMission(int slot, int mission) {
        putInt("mission_" + slot, mission);
    }

    /** Milliseconds left of the slot's mission. */
    public int getMissionTime(int slot) {
        // Times are stored as int milliseconds, so the largest value is about 24.8 days. A missing
        // value reads 0.
        return preferences.getInt("mission_time_" + slot, 0);
    }

    public void setMissionTime(int slot, int millis) {
        putInt("mission_time_" + slot, millis);
    }

    public boolean isMissionActive(int slot) {
        return preferences.getBoolean("mission_active_" + slot, false);
    }

    public void setMissionActive(int slot, boolean active) {
        putBoolean("mission_active_" + slot, active);
    }

    public boolean isCooldownRunning(int slot) {
        // Both the active flag and the cooldown flag default to false for a slot that has never
        // been stored.
        return preferences.getBoolean("cooldown_running_" + slot, false);
    }

    public void setCooldownRunning(int slot, boolean running) {
        putBoolean("cooldown_running_" + slot, running);
    }

    /** Milliseconds left before the slot's next mission may start. */
    public int getCooldownTime(int slot) {
        return preferences.getInt("cooldown_time_" + slot, 0);
    }

    public void setCooldownTime(int slot, int millis) {
        putInt("cooldown_time_" + slot, millis);
    }

    public void setStatus(int type, int status) {
        // Writes status_ followed by the type number.
        putInt("status_" + type, status);
    }

    public void setDataLoaded(int type, boolean loaded) {
        putBoolean("data_loaded_" + type, loaded);
    }

    public void setDataSynced(int type, boolean synced) {
        putBoolean("data_synced_" + type, synced);
    }

    public void setDataCount(int type, int count) {
        // Writes data_count_ followed by the type number.
        putInt("data_count_" + type, count);
    }
}
