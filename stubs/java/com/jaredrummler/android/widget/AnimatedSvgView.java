package com.jaredrummler.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

/**
 * Stand-in for the animated SVG view library: it draws the glyph paths it is given (SVG path
 * data in a viewport), each traced and filled in its colour, once started; it does not animate.
 */
public class AnimatedSvgView extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String[] glyphStrings = new String[0];
  private Path[] glyphs = new Path[0];
  private int[] fillColors = new int[0];
  private int[] traceColors = new int[0];
  private float viewportWidth = 1;
  private float viewportHeight = 1;
  private boolean started;

  public AnimatedSvgView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setGlyphStrings(String... glyphStrings) {
    this.glyphStrings = glyphStrings;
  }

  public void setViewportSize(float width, float height) {
    viewportWidth = width;
    viewportHeight = height;
  }

  public void setFillColors(int[] colors) {
    fillColors = colors;
  }

  public void setTraceColors(int[] colors) {
    traceColors = colors;
  }

  /**
   * The colour is ignored in this stub, unlike the library's view, which uses it to draw the trace
   * left behind while a glyph animates.
   */
  public void setTraceResidueColor(int color) {
  }

  public void rebuildGlyphData() {
    glyphs = new Path[glyphStrings.length];
    for (int i = 0; i < glyphs.length; i++) {
      glyphs[i] = PathParser.createPathFromPathData(glyphStrings[i]);
    }
  }

  public void start() {
    started = true;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    if (!started) return;
    canvas.save();
    canvas.scale(getWidth() / viewportWidth, getHeight() / viewportHeight);
    for (int i = 0; i < glyphs.length; i++) {
      if (traceColors.length > 0) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(traceColors[i % traceColors.length]);
        canvas.drawPath(glyphs[i], paint);
      }
      if (fillColors.length > 0) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColors[i % fillColors.length]);
        canvas.drawPath(glyphs[i], paint);
      }
    }
    canvas.restore();
  }
}
