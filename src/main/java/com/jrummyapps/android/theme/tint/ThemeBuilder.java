/*
 * Applies colours to one activity's bars through setters that each return the same builder, so
 * calls chain in any order. The action bar is tinted only when the activity is an
 * AppCompatActivity with a support action bar. The system bar setters act only on API 21 and
 * later, and do nothing below it.
 */
package com.jrummyapps.android.theme.tint;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Colours the action bar and the system bars of an activity.
 */
public class ThemeBuilder {

  private final Activity activity;

  public ThemeBuilder(Activity activity) {
    this.activity = activity;
  }

  public ThemeBuilder setActionBarColor(int color) {
    if (activity instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
      }
    }
    return this;
  }

  public ThemeBuilder setStatusBarColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      activity.getWindow().setStatusBarColor(color);
    }
    return this;
  }

  public ThemeBuilder setNavigationBarColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      activity.getWindow().setNavigationBarColor(color);
    }
    return this;
  }

  /** A device without hardware back and home keys shows a navigation bar. */
  public boolean hasNavigationBar() {
    // Both keys must be absent; a device that reports either hardware key counts as having no
    // navigation bar.
    return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
  }
}
