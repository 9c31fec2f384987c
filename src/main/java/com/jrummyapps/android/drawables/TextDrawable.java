/*
 * Measures its text once, at construction, with an 11sp paint scaled by the display metrics, so
 * the intrinsic size follows font scaling but never changes afterwards. Each draw fills the whole
 * bounds with the background paint, which is black until setBackgroundColor is called, and then
 * draws the text with a 3dp half-black shadow. Alpha and the colour filter affect the text only.
 */
package com.jrummyapps.android.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.jrummyapps.android.util.DisplayUtils;

/**
 * A Drawable that draws white, centered text over a background color.
 * Its intrinsic size is the measured size of the text.
 */
public class TextDrawable extends Drawable {

  private final CharSequence text;
  private final Paint textPaint;
  private final Paint backgroundPaint;
  private final int textWidth;
  private final int textHeight;
  private final int offsetY;

  public TextDrawable(Context context, CharSequence text) {
    this.text = text;
    backgroundPaint = new Paint();
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);

    offsetY = DisplayUtils.dpToPx(3);
    textPaint.setShadowLayer(DisplayUtils.dpToPx(3), 0, 0, 0x80000000);
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));

    // Adding 0.5 rounds the float width to the nearest integer; for example, 37.6 becomes 38.
    textWidth = (int) (textPaint.measureText(text, 0, text.length()) + 0.5);
    // Passing null makes getFontMetricsInt return the recommended line spacing, which serves as
    // the height.
    textHeight = textPaint.getFontMetricsInt(null);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    canvas.drawRect(bounds, backgroundPaint);
    // Resets the colour on every draw, so the text is always white, at the alpha setAlpha gave.
    textPaint.setColor(Color.argb(textPaint.getAlpha(), 255, 255, 255));
    // CENTER alignment makes x the text's centre; y is the baseline, placed 3dp below the centre
    // of the bounds.
    canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + offsetY, textPaint);
  }

  @Override
  public void setAlpha(int alpha) {
    // Neither this nor setColorFilter calls invalidateSelf, so the change appears on the next
    // draw.
    textPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    textPaint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicWidth() {
    return textWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return textHeight;
  }

  /**
   * Returns this for chaining; the colour fills the whole bounds behind the text.
   */
  public TextDrawable setBackgroundColor(int color) {
    backgroundPaint.setColor(color);
    return this;
  }

}
