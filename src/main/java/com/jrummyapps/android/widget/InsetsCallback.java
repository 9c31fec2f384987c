package com.jrummyapps.android.widget;

import android.graphics.Rect;

/**
 * Told of the system window insets that a {@link ScrimInsetsFrameLayout} received.
 */
public interface InsetsCallback {

  /**
   * The Rect holds the inset size on each side, not a position.
   */
  void onInsetsChanged(Rect insets);
}
