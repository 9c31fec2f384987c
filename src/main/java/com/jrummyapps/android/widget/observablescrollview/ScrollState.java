package com.jrummyapps.android.widget.observablescrollview;

/**
 * The direction of the last scroll: the content moved up (scrolled down the list), down, or not.
 */
public enum ScrollState {
  STOP,
  UP,
  DOWN
}
