/*
 * Pins an activity to the orientation it is currently shown in by combining the display rotation
 * with the configuration's landscape or portrait flag into an ActivityInfo constant.
 */
package com.jrummyapps.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {

  public static int getScreenOrientation(Activity activity) {
    final WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    //noinspection deprecation
    final int screenRotation = manager.getDefaultDisplay().getRotation();

    final int currentOrientation = activity.getResources().getConfiguration().orientation;
    final boolean isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;

    // Rotation alone cannot tell landscape from portrait, so the flag picks the branch. For
    // example, landscape at ROTATION_90 gives LANDSCAPE, and at ROTATION_270 gives
    // REVERSE_LANDSCAPE.
    if (isLandscape) {
      switch (screenRotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
          return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        default:
          return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      }
    } else {
      switch (screenRotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_270:
          return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        default:
          return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      }
    }
  }

  public static void lockOrientation(Activity activity) {
    // Requesting the current orientation keeps the activity from rotating until some other
    // orientation is requested.
    activity.setRequestedOrientation(getScreenOrientation(activity));
  }
}
