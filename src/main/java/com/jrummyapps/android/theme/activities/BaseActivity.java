/*
 * Base activity that applies the stored theme before its content is made and colours the action
 * bar, status bar, optional navigation bar and window background from ThemeManager. It records a
 * text description of those settings, compares it with the current settings on each resume, and
 * recreates itself when any differ, e.g. after the colours were changed on another screen.
 */
package com.jrummyapps.android.theme.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.tint.ThemeBuilder;
import com.jrummyapps.android.util.ColorUtils;

/**
 * An activity in the theme and colours of {@link ThemeManager}. It is made again when it comes
 * back after they were changed on another screen.
 */
public class BaseActivity extends AppCompatActivity {

  private String appliedTheme;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // setTheme must come before super.onCreate so the window and action bar are built in this
    // theme.
    setTheme(getThemeResId());
    super.onCreate(savedInstanceState);
    ThemeManager themeManager = getThemeManager();
    ThemeBuilder themeBuilder = new ThemeBuilder(this);
    themeBuilder.setActionBarColor(themeManager.getPrimaryColor());
    // The status bar gets the primary colour darkened by ColorUtils with factor 0.85.
    themeBuilder.setStatusBarColor(ColorUtils.darken(themeManager.getPrimaryColor(), 0.85f));
    if (themeManager.shouldColorNavigationBar()) {
      themeBuilder.setNavigationBarColor(getNavigationBarColor());
    }
    getWindow().setBackgroundDrawable(new ColorDrawable(themeManager.getBackgroundColor()));
    appliedTheme = describeTheme();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!appliedTheme.equals(describeTheme())) {
      recreate();
    }
  }

  /**
   * The theme resource, the three colours and the navigation flag joined by spaces; changing only
   * the accent colour changes this text, so onResume recreates the activity.
   */
  private String describeTheme() {
    ThemeManager themeManager = getThemeManager();
    return getThemeResId() + " " + themeManager.getPrimaryColor() + " "
        + themeManager.getAccentColor() + " " + themeManager.getBackgroundColor() + " "
        + themeManager.shouldColorNavigationBar();
  }

  public ThemeManager getThemeManager() {
    return ThemeManager.getInstance(this);
  }

  public int getThemeResId() {
    return ThemeManager.getThemeResId();
  }

  public int getNavigationBarColor() {
    return getThemeManager().getNavigationBarColor();
  }
}
