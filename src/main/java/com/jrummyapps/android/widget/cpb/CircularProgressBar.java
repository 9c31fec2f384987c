package com.jrummyapps.android.widget.cpb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress indicator that spins until the work it waits for is done.
 */
public class CircularProgressBar extends ProgressBar {

  public CircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyle);
    // Set indeterminate at construction, so it spins instead of showing a value.
    setIndeterminate(true);
  }
}
