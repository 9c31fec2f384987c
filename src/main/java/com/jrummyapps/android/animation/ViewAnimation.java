/*
 * Enum of animations that show a view; FADE_IN makes it visible at zero alpha, then fades it in
 * over 300 ms.
 */
package com.jrummyapps.android.animation;

import android.view.View;

/**
 * Animations that show a view.
 */
public enum ViewAnimation {

  FADE_IN {
    @Override
    public void animate(View view) {
      view.setAlpha(0f);
      view.setVisibility(View.VISIBLE);
      view.animate().alpha(1f).setDuration(300);
    }
  };

  public abstract void animate(View view);
}
