/*
 * Wraps one SharedPreferences object with typed getters and putters. Each put opens its own editor
 * and applies it asynchronously; edit() hands out a raw editor for batching several changes into
 * one write. getInstance wraps the default preferences of AppContextHolder's context, making a new
 * wrapper on each call, while Builder wraps a named preferences file.
 */
package com.jrummyapps.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jrummyapps.android.app.AppContextHolder;

/**
 * Reads and writes one set of shared preferences: the app's default ones, or a named set made
 * with the {@link Builder}.
 */
public class PrefsManager {

  private final SharedPreferences preferences;

  PrefsManager(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * Needs AppContextHolder to hold its context already, which it does once the application has
   * attached its base context.
   */
  public static PrefsManager getInstance() {
    return new PrefsManager(
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()));
  }

  public SharedPreferences.Editor edit() {
    return preferences.edit();
  }

  /**
   * Returns null when the key is absent, the same as getStringOrNull.
   */
  public String getString(String key) {
    return preferences.getString(key, null);
  }

  public String getString(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public String getStringOrNull(String key) {
    return preferences.getString(key, null);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  public int getInt(String key, int defValue) {
    return preferences.getInt(key, defValue);
  }

  /**
   * Each put is a separate applied edit, so several puts in a row are separate writes; use edit()
   * to group them.
   */
  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public void setBoolean(String key, boolean value) {
    putBoolean(key, value);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public void remove(String key) {
    preferences.edit().remove(key).apply();
  }

  /** Adds one to the count kept under the key and returns the new count. */
  public int increment(String key) {
    // A missing key counts as 0, so the first call stores and returns 1.
    int count = getCount(key) + 1;
    putInt(key, count);
    return count;
  }

  public int getCount(String key) {
    return getInt(key, 0);
  }

  /**
   * Builds a PrefsManager over a named preferences file; set the name before calling build.
   */
  public static class Builder<T> {

    private final Context context;

    private String name;

    /**
     * Stays 0 unless set, which is Context.MODE_PRIVATE.
     */
    private int mode;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder<T> setName(String name) {
      this.name = name;
      return this;
    }

    public Builder<T> setMode(int mode) {
      this.mode = mode;
      return this;
    }

    /**
     * Context.getSharedPreferences returns the same cached object for the same name, so managers
     * built for one name see each other's writes.
     */
    public PrefsManager build() {
      return new PrefsManager(context.getSharedPreferences(name, mode));
    }
  }
}
