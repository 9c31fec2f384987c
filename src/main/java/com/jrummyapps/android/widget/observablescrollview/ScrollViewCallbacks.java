package com.jrummyapps.android.widget.observablescrollview;

/**
 * Told of the scroll position and of the touches that drive it.
 */
public interface ScrollViewCallbacks {

  void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

  void onDownMotionEvent();

  void onUpOrCancelMotionEvent(ScrollState scrollState);
}
