package com.jrummyapps.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line between sections; its layout gives its height and colour.
 */
public class SimpleDivider extends View {

  public SimpleDivider(Context context, AttributeSet attrs) {
    // This is the only constructor, so the view is created from layouts only.
    super(context, attrs);
  }
}
