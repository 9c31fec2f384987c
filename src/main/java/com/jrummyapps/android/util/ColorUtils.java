package com.jrummyapps.android.util;

import android.graphics.Color;

public class ColorUtils {

  /** A colour whose perceived brightness (0 to 1) is under the given threshold is dark. */
  public static boolean isDarkColor(int color, double threshold) {
    // The weights sum to 1 and alpha is ignored, so white gives 1, black 0 and pure red 0.299.
    double brightness =
        (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return brightness < threshold;
  }

  /** Mixes two colours: a ratio of 0 gives the first, 1 the second. */
  public static int blendColors(float ratio, int color1, int color2) {
    // Each channel, alpha included, is mixed linearly. For example, ratio 0.25 between 0 and 200
    // gives 50.
    float inverse = 1f - ratio;
    return Color.argb(
        Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio),
        Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio),
        Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio),
        Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio));
  }

  /** Scales the brightness (HSV value) of a colour by the given factor. */
  public static int darken(int color, float factor) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] *= factor;
    return Color.HSVToColor(Color.alpha(color), hsv);
  }

  public static int adjustAlpha(int color, float factor) {
    // Keep factor within 0 to 1 so that alpha stays within 0 to 255.
    int alpha = Math.round(Color.alpha(color) * factor);
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /** A visibly darker shade of the colour. */
  public static int shiftColor(int color) {
    return darken(color, 0.8f);
  }
}
