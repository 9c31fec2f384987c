package com.jrummyapps.android.widget.numberprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (the downloader's dialogs set its max and progress).
 */
public class NumberProgressBar extends ProgressBar {

  public NumberProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }
}
