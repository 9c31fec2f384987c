package com.jrummyapps.fontfix.logo;

import android.graphics.Point;

/**
 * The app logo for {@link com.jaredrummler.android.widget.AnimatedSvgView}: SVG path data in a
 * viewport, with its colours. Placeholder art: the logo is one solid square, its background one
 * larger pale square.
 */
public class LogoAnimations {

  public static LogoAnimation getLogo() {
    // Both paths use a 100 by 100 viewport: the logo square spans 25 to 75 (50 units), the
    // background 5 to 95 (90 units).
    return new LogoAnimation(new String[]{"M25,25 H75 V75 H25 Z"}, 100, 100, new int[]{0xFF3F51B5});
  }

  public static LogoAnimation getLogoBackground() {
    return new LogoAnimation(new String[]{"M5,5 H95 V95 H5 Z"}, 100, 100, new int[]{0xFFC5CAE9});
  }

  /**
   * Same result as getLogo.
   */
  public static LogoAnimation getAnimation() {
    return getLogo();
  }

  public static class LogoAnimation {

    public final String[] glyphs;
    public final String[] glyphStrings;
    public final Point size;
    public final Point position;
    public final int[] colors;

    LogoAnimation(String[] glyphs, int width, int height, int[] colors) {
      this.glyphs = glyphs;
      // glyphStrings is the same array as glyphs, and position the same Point as size, so changing
      // one changes the other.
      this.glyphStrings = glyphs;
      this.size = new Point(width, height);
      this.position = size;
      this.colors = colors;
    }
  }
}
