/*
 * Draws the system horizontal progress bar, then writes the integer percentage centred over it on
 * each redraw.
 */
package com.jrummyapps.android.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.jrummyapps.android.util.DisplayUtils;

/**
 * A horizontal progress bar with the percentage done written over it.
 */
public class NumberProgressBar extends ProgressBar {

  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public NumberProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    textPaint.setTextSize(DisplayUtils.spToPx(12));
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Integer math truncates: progress 37 of 40 gives 3700 / 40 = 92%. The max is clamped to 1 so
    // a zero max cannot divide by zero.
    String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
    // Subtracting half of ascent plus descent centres the glyphs vertically, rather than the
    // baseline.
    float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
    canvas.drawText(text, getWidth() / 2f, y, textPaint);
  }
}
