package com.jrummyapps.android.charts;

/**
 * One slice of a {@link PieChart}: a value and the colour it is drawn in.
 */
public class ChartSlice {

  /**
   * Not final, because setValue changes it; PieChart reads it again on every draw.
   */
  long value;
  final int color;

  public ChartSlice(long value, int color) {
    this.value = value;
    this.color = color;
  }

  public void setValue(long value) {
    this.value = value;
  }
}
