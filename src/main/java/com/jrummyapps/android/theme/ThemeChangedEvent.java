package com.jrummyapps.android.theme;

/**
 * Posted when the user has picked another colour theme.
 */
public class ThemeChangedEvent {

  /**
   * The picked theme, with its theme and all three colours.
   */
  public final ColorTheme theme;

  public ThemeChangedEvent(ColorTheme theme) {
    this.theme = theme;
  }
}
