/*
 * Singleton over the default SharedPreferences holding the light or dark theme, the primary,
 * accent and background colours and the navigation bar flag, with resource colours as defaults for
 * unset keys. Other colours are derived on each read: the secondary colour from the primary, text
 * and icon colours from the theme. Editor groups puts until its apply; each static colour setter
 * opens and applies an Editor of its own.
 */
package com.jrummyapps.android.theme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.util.ColorUtils;
import com.valdaza.font.installer.R;

/**
 * The application theme (dark or light) and its colours, kept in the default shared preferences
 * under the keys of the theme settings, so every screen reads the colours chosen there.
 */
public class ThemeManager {

  public enum Theme {
    DARK,
    LIGHT
  }

  /**
   * Set by initialize or lazily by getInstance; initialize replaces any instance already made.
   */
  private static ThemeManager instance;

  private final SharedPreferences preferences;

  private final Resources resources;

  private ThemeManager(Context context, Resources resources) {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.resources = resources;
  }

  public static void initialize(Application application, Resources resources) {
    instance = new ThemeManager(application, resources);
  }

  /**
   * Without an earlier initialize call, AppContextHolder must already hold its context, since its
   * resources become the source of the default colours.
   */
  public static ThemeManager getInstance() {
    if (instance == null) {
      Context context = AppContextHolder.getContext();
      instance = new ThemeManager(context, context.getResources());
    }
    return instance;
  }

  /**
   * The context argument is ignored; this and the get and from overloads all return the same
   * singleton.
   */
  public static ThemeManager getInstance(Context context) {
    return getInstance();
  }

  public static ThemeManager get(Context context) {
    return getInstance();
  }

  public static ThemeManager from(Context context) {
    return getInstance();
  }

  /**
   * Stored as the enum's name and LIGHT when the key is missing; valueOf throws
   * IllegalArgumentException if the stored string names no Theme.
   */
  public static Theme getTheme() {
    return Theme.valueOf(getInstance().preferences.getString("theme", Theme.LIGHT.name()));
  }

  public static int getThemeResId() {
    return getTheme() == Theme.DARK ? R.style.Radiant_Dark : R.style.Radiant_Light;
  }

  public int getActivityThemeResId() {
    return getThemeResId();
  }

  public boolean isDarkTheme() {
    return getTheme() == Theme.DARK;
  }

  /**
   * A stored colour always wins; the resource colour is only the default for an unset key.
   */
  public int getPrimaryColor() {
    return preferences.getInt("primary_color", resources.getColor(R.color.primary_color));
  }

  public int getAccentColor() {
    return preferences.getInt("accent_color", resources.getColor(R.color.accent_color));
  }

  /**
   * The default depends on the theme, but once a background colour is stored it is used for both
   * themes.
   */
  public int getBackgroundColor() {
    return preferences.getInt("background_color", resources.getColor(
        isDarkTheme() ? R.color.background_color_dark : R.color.background_color_light));
  }

  /**
   * The primary colour darkened by ColorUtils with factor 0.7, worked out on each call rather than
   * stored.
   */
  public int getSecondaryColor() {
    return ColorUtils.darken(getPrimaryColor(), 0.7f);
  }

  public int getFolderColor() {
    return getAccentColor();
  }

  /**
   * In the dark theme text and icons are white; in the light theme they are translucent black.
   */
  public int getTextColor() {
    return isDarkTheme() ? Color.WHITE : 0xDE000000;
  }

  public int getSecondaryButtonColor() {
    return isDarkTheme() ? 0xB3FFFFFF : 0x8A000000;
  }

  public int getIconColor() {
    return isDarkTheme() ? Color.WHITE : 0x8A000000;
  }

  public boolean shouldColorNavigationBar() {
    return preferences.getBoolean("color_navigation_bar", false);
  }

  /**
   * The primary colour when the color_navigation_bar flag is set, black otherwise.
   */
  public int getNavigationBarColor() {
    return shouldColorNavigationBar() ? getPrimaryColor() : Color.BLACK;
  }

  /** Tints a drawable of a themed view with the accent colour. */
  public void addThemedDrawable(Drawable drawable) {
    if (drawable != null) {
      // mutate gives this drawable its own state, so the tint does not spread to other drawables
      // loaded from the same resource.
      drawable.mutate().setTint(getAccentColor());
    }
  }

  /**
   * A new Editor on each call; nothing is written until its apply.
   */
  public Editor edit() {
    return new Editor(preferences.edit());
  }

  public static boolean isDarkColor(int color, double darkness) {
    return ColorUtils.isDarkColor(color, darkness);
  }

  public static int adjustAlpha(int color, float factor) {
    return ColorUtils.adjustAlpha(color, factor);
  }

  /**
   * Each of these setters writes one key in its own applied edit.
   */
  public static void setPrimaryColor(ThemeManager themeManager, int color) {
    themeManager.edit().putColor("primary_color", color).apply();
  }

  public static void setAccentColor(ThemeManager themeManager, int color) {
    themeManager.edit().putColor("accent_color", color).apply();
  }

  public static void setBackgroundColor(ThemeManager themeManager, int color) {
    themeManager.edit().putColor("background_color", color).apply();
  }

  public static class Editor {

    private final SharedPreferences.Editor editor;

    Editor(SharedPreferences.Editor editor) {
      this.editor = editor;
    }

    public Editor theme(Theme theme) {
      editor.putString("theme", theme.name());
      return this;
    }

    public Editor colorNavigationBar(boolean color) {
      editor.putBoolean("color_navigation_bar", color);
      return this;
    }

    /**
     * Package-private, so code in other packages changes colours only through the static setters.
     */
    Editor putColor(String key, int color) {
      editor.putInt(key, color);
      return this;
    }

    public void apply() {
      editor.apply();
    }
  }
}
