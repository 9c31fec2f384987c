/*
 * A LinearLayout that draws a horizontal bar in three coloured rectangles whose widths come from
 * fractions of the view width. Above the rectangles it draws a curved, gradient-filled shape that
 * widens from one highlighted segment out to the full width. onSizeChanged must run before
 * drawing, because it sets the vertical bounds and the shaders that onDraw uses. setFractions
 * stores new widths and asks for a redraw. onDraw rebuilds the curve paths only when the
 * highlighted segment's ends move, then paints the rectangles.
 */
package com.valdaza.apps.linearcolorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class LinearColorBar extends LinearLayout {

  private float firstFraction;
  private float secondFraction;
  private float thirdFraction;

  private int colorFirst = 0xff0099cc;
  private int colorSecond = 0xff0099cc;
  private int colorThird = 0xff292929;

  private boolean reversed;

  final Rect bounds = new Rect();
  final Paint fillPaint = new Paint();
  final android.graphics.Path barPath = new android.graphics.Path();
  final android.graphics.Path outlinePath = new android.graphics.Path();
  final Paint barPaint = new Paint();
  final Paint outlinePaint = new Paint();
  int lastLeft;
  int lastRight;
  int strokeWidth;

  ///////////////////////////////////////////////////////////////////////////
  /// Constructor to make the view
  ///////////////////////////////////////////////////////////////////////////

  public LinearColorBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    // A ViewGroup skips onDraw by default, so without this the bar would never be painted.
    setWillNotDraw(false);

    fillPaint.setStyle(Paint.Style.FILL);

    barPaint.setStyle(Paint.Style.FILL);
    barPaint.setAntiAlias(true);

    outlinePaint.setStyle(Paint.Style.STROKE);

    // The outline is 2 px on high-density screens and above, otherwise 1 px.
    strokeWidth = getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH ? 2 : 1;

    outlinePaint.setStrokeWidth(strokeWidth);

    outlinePaint.setAntiAlias(true);
  }

  ///////////////////////////////////////////////////////////////////////////
  /// These are our methods for managing the LinearColorbar.
  ///////////////////////////////////////////////////////////////////////////

  public final void setFractions(float first, float second, float third) {
    firstFraction = first;
    secondFraction = second;
    thirdFraction = third;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int canvasWidth = getWidth();

    // Each cast truncates. For a width of 200 and fractions 0.25, 0.5, 0.25 this gives left 50,
    // mid 150 and right 200.
    int left = (int) (canvasWidth * firstFraction);
    int mid = left + (int) (canvasWidth * secondFraction);
    int right = (int) (canvasWidth * thirdFraction) + mid;

    // The highlighted segment is the second one, or the third one when reversed.
    int start;
    if (reversed) {
      start = mid;
    } else {
      start = left;
      // When not reversed, the highlighted span is left..mid. The third rectangle's end is
      // recomputed later from the remaining width.
      right = mid;
    }

    // The cached ends only skip rebuilding the paths when the span is unchanged. They start at 0,
    // so an empty span on the first draw leaves both paths empty.
    if (lastLeft != start || lastRight != right) {
      barPath.reset();
      outlinePath.reset();
      // An empty or inverted span leaves both paths empty, and the check below then skips the
      // curve.
      if (start < right) {
        // Curves joining the ends of the highlighted segment to the edges of the view.
        final int endOfBar = bounds.top;
        // The curve runs 2 px past each side edge of the view.
        final float s = 2;
        barPath.moveTo(start, bounds.top);
        barPath.cubicTo(start, 0, -s, endOfBar, -s, 0);
        barPath.lineTo(canvasWidth + s - 1, 0);
        barPath.cubicTo(canvasWidth + s - 1, endOfBar, right, 0, right, bounds.top);
        barPath.close();

        // This moves each outline inward by the pen width plus half a pixel.
        final float penOffset = strokeWidth + .5f;

        outlinePath.moveTo(-s + penOffset, 0);
        outlinePath.cubicTo(-s + penOffset, endOfBar, start + penOffset, 0, start + penOffset, bounds.top);

        outlinePath.moveTo(canvasWidth + s - 1 - penOffset, 0);
        outlinePath.cubicTo(canvasWidth + s - 1 - penOffset, endOfBar,
            right - penOffset, 0,
            right - penOffset, bounds.top);
      }
      lastLeft = start;
      lastRight = right;
    }

    if (!outlinePath.isEmpty()) {
      canvas.drawPath(outlinePath, outlinePaint);
      // The fill is drawn after the outline, so it covers the inner half of the stroke.
      canvas.drawPath(barPath, barPaint);
    }

    if (left > 0) {
      bounds.left = 0;
      bounds.right = left;
      fillPaint.setColor(colorFirst);
      canvas.drawRect(bounds, fillPaint);
      // canvasWidth now tracks the width still left to the right of the segments drawn so far.
      canvasWidth -= left - 0;
    } else {
      left = 0;
    }

    if (left < mid) {
      bounds.left = left;
      bounds.right = mid;
      fillPaint.setColor(colorSecond);
      canvas.drawRect(bounds, fillPaint);
      canvasWidth -= mid - left;
    } else {
      // An empty second segment collapses onto the first, so the third starts where the first
      // ends.
      mid = left;
    }

    // Remaining width plus mid always equals the full view width. The third rectangle therefore
    // fills to the right edge, whatever thirdFraction is.
    right = canvasWidth + mid;
    if (mid < right) {
      bounds.left = mid;
      bounds.right = right;
      fillPaint.setColor(colorThird);
      canvas.drawRect(bounds, fillPaint);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Padding top minus padding bottom, clamped at 0, is the height reserved for the curve. For
    // example, padding 20 and 4 gives 16.
    int top = getPaddingTop() - getPaddingBottom();
    if (top < 0) {
      top = 0;
    }
    bounds.top = top;
    bounds.bottom = getHeight();

    // The highlight colour with its alpha cleared fades to the opaque colour between y 0 and top -
    // 2. Clamping holds the opaque colour below that.
    if (reversed) {
      barPaint.setShader(new LinearGradient(
          0, 0,
          0, top - 2,
          colorThird & 0xFFFFFF, colorThird,
          Shader.TileMode.CLAMP));
    } else {
      barPaint.setShader(new LinearGradient(
          0, 0,
          0, top - 2,
          colorSecond & 0xFFFFFF, colorSecond,
          Shader.TileMode.CLAMP));
    }

    // The grey outline fades in from fully transparent over the upper half of the curve area.
    outlinePaint.setShader(new LinearGradient(
        0, 0,
        0, top / 2,
        0xa0a0a0, 0xffa0a0a0,
        Shader.TileMode.CLAMP));
  }
}
