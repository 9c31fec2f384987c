/*
 * Draws a pie chart from a list of slices, each sweeping an angle in proportion to its share of
 * the total, starting at the top and going clockwise. Slices are added with addSlice, and refresh
 * redraws after their values were changed in place through setValue.
 */
package com.jrummyapps.android.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each slice takes its share of the circle, clockwise from the top.
 */
public class PieChart extends View {

  private final List<ChartSlice> slices = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addSlice(ChartSlice slice) {
    slices.add(slice);
    invalidate();
  }

  /** Redraws the chart after slice values changed. */
  public void refresh() {
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Negative values count as zero, both in the total and in each sweep, so they never take any
    // area.
    long total = 0;
    for (ChartSlice slice : slices) {
      total += Math.max(slice.value, 0);
    }
    // Nothing is drawn when no slice has a positive value, which also keeps the division below
    // from dividing by zero.
    if (total == 0) {
      return;
    }
    // The oval is a square of the smaller padded side, anchored top-left, so the pie stays round
    // in a view that is not square.
    float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
        getHeight() - getPaddingTop() - getPaddingBottom());
    oval.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
    float start = -90;
    for (ChartSlice slice : slices) {
      // Canvas angles are clockwise from three o'clock, so -90 is the top; e.g. values 1 and 3
      // give total 4, sweeps 90 and 270, the first slice from -90 to 0.
      float sweep = 360f * Math.max(slice.value, 0) / total;
      paint.setColor(slice.color);
      canvas.drawArc(oval, start, sweep, true, paint);
      start += sweep;
    }
  }
}
