/*
 * Starts expanded, unlike the library, which starts collapsed; the offset comes once, on release,
 * and dragging 120 of 300 pixels gives 0.6, collapsing it for good.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sliding-up panel library: a layout whose panel (its last child) is expanded,
 * and collapses when dragged down by a third of its height, telling its listeners.
 */
public class SlidingUpPanelLayout extends FrameLayout {

  public enum PanelState {
    EXPANDED, COLLAPSED
  }

  public interface PanelSlideListener {
    void onPanelSlide(View panel, float slideOffset);

    void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
  }

  private final List<PanelSlideListener> listeners = new ArrayList<>();
  private PanelState state = PanelState.EXPANDED;
  private float downY;

  public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addPanelSlideListener(PanelSlideListener listener) {
    listeners.add(listener);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    View panel = getChildAt(getChildCount() - 1);
    if (panel == null) return false;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downY = event.getY();
    } else if (event.getAction() == MotionEvent.ACTION_UP && state == PanelState.EXPANDED) {
      float offset = 1 - (event.getY() - downY) / Math.max(1, panel.getHeight());
      for (PanelSlideListener listener : listeners) {
        listener.onPanelSlide(panel, offset);
      }
      if (offset < 2 / 3f) {
        state = PanelState.COLLAPSED;
        for (PanelSlideListener listener : listeners) {
          listener.onPanelStateChanged(panel, PanelState.EXPANDED, state);
        }
      }
    }
    return true;
  }
}
