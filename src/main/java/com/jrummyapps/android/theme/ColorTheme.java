/*
 * An immutable bundle of a light or dark theme with primary, accent and background colours. getAll
 * gives the built-in choices, getCurrent wraps what ThemeManager holds now, isSelected compares a
 * bundle field by field with those stored settings, and apply writes all four values back through
 * ThemeManager.
 */
package com.jrummyapps.android.theme;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A named set of app theme and colours that the user can pick as a whole.
 */
public class ColorTheme {

  public final String name;
  public final ThemeManager.Theme theme;
  public final int primaryColor;
  public final int accentColor;
  public final int backgroundColor;

  public ColorTheme(String name, ThemeManager.Theme theme, int primaryColor, int accentColor,
                    int backgroundColor) {
    this.name = name;
    this.theme = theme;
    this.primaryColor = primaryColor;
    this.accentColor = accentColor;
    this.backgroundColor = backgroundColor;
  }

  /**
   * A new mutable list on each call, so a caller may change it without affecting later calls.
   */
  public static ArrayList<ColorTheme> getAll() {
    return new ArrayList<>(Arrays.asList(
        new ColorTheme("Indigo", ThemeManager.Theme.LIGHT, 0xFF3F51B5, 0xFFFF4081, 0xFFFAFAFA),
        new ColorTheme("Teal", ThemeManager.Theme.LIGHT, 0xFF009688, 0xFFFFC107, 0xFFFAFAFA),
        new ColorTheme("Red", ThemeManager.Theme.LIGHT, 0xFFF44336, 0xFF448AFF, 0xFFFAFAFA),
        new ColorTheme("Green", ThemeManager.Theme.LIGHT, 0xFF4CAF50, 0xFFFF4081, 0xFFFAFAFA),
        new ColorTheme("Blue Grey", ThemeManager.Theme.DARK, 0xFF37474F, 0xFFFFAB40, 0xFF303030),
        new ColorTheme("Deep Purple", ThemeManager.Theme.DARK, 0xFF673AB7, 0xFF69F0AE, 0xFF212121),
        new ColorTheme("Black", ThemeManager.Theme.DARK, 0xFF212121, 0xFFFF5252, 0xFF000000)));
  }

  /** The theme and colours in use, as a theme of their own. */
  public static ColorTheme getCurrent() {
    // Named "Custom" because the stored values need not match any built-in entry.
    ThemeManager themeManager = ThemeManager.getInstance();
    return new ColorTheme("Custom", ThemeManager.getTheme(), themeManager.getPrimaryColor(),
        themeManager.getAccentColor(), themeManager.getBackgroundColor());
  }

  public boolean isSelected() {
    ThemeManager themeManager = ThemeManager.getInstance();
    // Matching is by value, not by name: a built-in entry counts as selected whenever the stored
    // theme and all three colours equal its own, as they do right after its apply.
    return theme == ThemeManager.getTheme() && primaryColor == themeManager.getPrimaryColor()
        && accentColor == themeManager.getAccentColor()
        && backgroundColor == themeManager.getBackgroundColor();
  }

  public void apply() {
    ThemeManager themeManager = ThemeManager.getInstance();
    // The theme and the three colours are written as four separate applied edits rather than one.
    themeManager.edit().theme(theme).apply();
    ThemeManager.setPrimaryColor(themeManager, primaryColor);
    ThemeManager.setAccentColor(themeManager, accentColor);
    ThemeManager.setBackgroundColor(themeManager, backgroundColor);
  }
}
