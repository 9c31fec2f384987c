package com.jrummyapps.android.transitions;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps a view clear of the system bars: its padding is the window insets plus a margin.
 */
public class InsetsHelper {

  public static void applyTo(Activity activity, View view, final int margin) {
    view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // This replaces any padding the layout gave the view.
        v.setPadding(insets.getSystemWindowInsetLeft() + margin,
            insets.getSystemWindowInsetTop() + margin,
            insets.getSystemWindowInsetRight() + margin,
            insets.getSystemWindowInsetBottom() + margin);
        return insets;
      }
    });
    // Requests a fresh pass so the padding is applied even if insets were dispatched before the
    // listener was set.
    activity.getWindow().getDecorView().requestApplyInsets();
  }
}
