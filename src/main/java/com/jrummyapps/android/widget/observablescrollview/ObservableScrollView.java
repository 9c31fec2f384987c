package com.jrummyapps.android.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to {@link ScrollViewCallbacks}.
 */
public class ObservableScrollView extends ScrollView {

  private ScrollViewCallbacks callbacks;
  private ScrollState scrollState = ScrollState.STOP;
  private int prevScrollY;
  private boolean firstScroll;
  private boolean dragging;

  public ObservableScrollView(Context context) {
    super(context);
  }

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (callbacks != null) {
      scrollState = t > prevScrollY ? ScrollState.UP : t < prevScrollY ? ScrollState.DOWN : ScrollState.STOP;
      prevScrollY = t;
      callbacks.onScrollChanged(t, firstScroll, dragging);
      firstScroll = false;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (callbacks != null) {
      switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          firstScroll = dragging = true;
          callbacks.onDownMotionEvent();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          firstScroll = dragging = false;
          callbacks.onUpOrCancelMotionEvent(scrollState);
          break;
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
