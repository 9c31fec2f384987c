/*
 * Converts dp and sp sizes to pixels and reads the default display's size, all through the
 * app-wide context from AppContextHolder, which must be set before any call.
 */
package com.jrummyapps.android.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jrummyapps.android.app.AppContextHolder;

public class DisplayUtils {

  public static int dpToPx(float dp) {
    DisplayMetrics metrics = AppContextHolder.getContext().getResources().getDisplayMetrics();
    // Rounds to the nearest pixel; for example, 3dp at density 2.625 is 7.875 and gives 8px.
    return Math.round(dp * metrics.density);
  }

  public static int spToPx(float sp) {
    DisplayMetrics metrics = AppContextHolder.getContext().getResources().getDisplayMetrics();
    // scaledDensity includes the user's font scale, so sp results grow with it.
    return Math.round(sp * metrics.scaledDensity);
  }

  public static Point getScreenSize() {
    WindowManager windowManager =
        (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size;
  }

  public static int getScreenWidth() {
    return getScreenSize().x;
  }
}
