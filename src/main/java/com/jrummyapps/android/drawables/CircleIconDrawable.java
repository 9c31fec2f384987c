/*
 * Fills its bounds with an oval in a background colour and draws an icon centred inside it. The
 * icon is tinted SRC_IN with a filter colour (white by default, untinted when 0). The icon's
 * bounds are recomputed whenever this drawable's bounds change. The intrinsic size is four times
 * the icon's.
 */
package com.jrummyapps.android.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import com.jrummyapps.android.util.DisplayUtils;

public class CircleIconDrawable extends ShapeDrawable {

  private final int inset;
  private final Drawable icon;

  public CircleIconDrawable(Drawable icon, int backgroundColor) {
    this(icon, backgroundColor, Color.WHITE);
  }

  public CircleIconDrawable(Drawable iconDrawable, int backgroundColor, int filterColor) {
    super(new OvalShape());

    if (filterColor != 0) {
      // mutate keeps the tint from reaching other drawables that share this icon's state.
      icon = iconDrawable.mutate();
      icon.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
    } else {
      icon = iconDrawable;
    }

    getPaint().setColor(backgroundColor);
    inset = DisplayUtils.dpToPx(11);

    setPadding(new Rect());
  }

  @Override
  public int getIntrinsicWidth() {
    // Without an icon, the fallback size is 10 px.
    return icon == null ? 10 : icon.getIntrinsicWidth() * 4;
  }

  @Override
  public int getIntrinsicHeight() {
    return icon == null ? 10 : icon.getIntrinsicHeight() * 4;
  }

  @Override
  protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    super.onDraw(shape, canvas, paint);
    if (icon != null) {
      icon.draw(canvas);
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    double radius = computeCircleRadius(bounds);
    // Insets the icon by half the gap between the width and width/√2, plus 11dp. For example,
    // width 100 gives 70.7 and an offset of 14 plus the inset. The width is used for both axes.
    final int offset = (int) ((bounds.width() - radius) / 2) + inset;
    if (icon != null) {
      icon.setBounds(bounds.left + offset, bounds.top + offset, bounds.right - offset, bounds.bottom - offset);
    }
  }

  private double computeCircleRadius(Rect bounds) {
    return bounds.width() / Math.sqrt(2);
  }

}
