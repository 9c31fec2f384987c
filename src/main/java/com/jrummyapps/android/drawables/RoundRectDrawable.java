/*
 * Draws its bounds as one anti-aliased rounded rectangle in a single colour. COLOR and
 * CORNER_RADIUS expose the colour and radius as Property objects, so an animator can drive them
 * through the setters, and each setter invalidates so the next frame redraws. getOutline reports
 * the same shape, so view shadows and outline clipping follow the current radius.
 */
package com.jrummyapps.android.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Property;

public class RoundRectDrawable extends Drawable {

  public static final Property<RoundRectDrawable, Integer>
      COLOR = new Property<RoundRectDrawable, Integer>(Integer.class, "color") {
    // The get and set methods delegate to the drawable's own accessors, so the animated value goes
    // through invalidateSelf.
    @Override
    public Integer get(RoundRectDrawable object) {
      return object.getColor();
    }

    @Override
    public void set(RoundRectDrawable object, Integer value) {
      object.setColor(value);
    }
  };

  public static final Property<RoundRectDrawable, Float>
      CORNER_RADIUS = new Property<RoundRectDrawable, Float>(Float.class, "cornerRadius") {
    @Override
    public Float get(RoundRectDrawable object) {
      return object.getCornerRadius();
    }

    @Override
    public void set(RoundRectDrawable object, Float value) {
      object.setCornerRadius(value);
    }
  };

  private float cornerRadius;
  private Paint paint;

  public RoundRectDrawable(int color, float cornerRadius) {
    this.cornerRadius = cornerRadius;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
  }

  public float getCornerRadius() {
    return cornerRadius;
  }

  public void setCornerRadius(float radius) {
    cornerRadius = radius;
    invalidateSelf();
  }

  public int getColor() {
    return paint.getColor();
  }

  public void setColor(int color) {
    paint.setColor(color);
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    // The same radius is used on both axes, which gives circular corners.
    canvas.drawRoundRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, cornerRadius, cornerRadius, paint);
  }

  @Override
  public void getOutline(Outline outline) {
    outline.setRoundRect(this.getBounds(), cornerRadius);
  }

  @Override
  public void setAlpha(int alpha) {
    // Alpha is part of the paint's colour, so a later setColor replaces it with that colour's own
    // alpha.
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // The rounded corners leave pixels of the bounds undrawn, so it is reported translucent.
    return PixelFormat.TRANSLUCENT;
  }

}
