package com.jrummyapps.android.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the file-properties page. Nothing here asks it for its scrolling (the
 * page's MaterialViewPagerHelper has no header to move), so it scrolls as a ScrollView does.
 */
public class ObservableScrollView extends ScrollView {

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
