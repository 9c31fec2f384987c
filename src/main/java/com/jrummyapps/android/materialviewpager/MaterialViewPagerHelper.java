package com.jrummyapps.android.materialviewpager;

import android.app.Activity;

import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.jrummyapps.android.widget.observablescrollview.ScrollViewCallbacks;

/**
 * Joins a pager page's scroll view to the collapsing header of the activity's material view
 * pager. No activity of this app has such a header, so a page's scroll view scrolls on its own.
 */
public class MaterialViewPagerHelper {

  /**
   * Does nothing: with no header to join, the callbacks are never called.
   */
  public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
      ScrollViewCallbacks callbacks) {
  }
}
